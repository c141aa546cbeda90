package appeng.api.networking.security;

import java.util.Optional;

/** Stand-in for AE2's source of a network action: the machine behind it, if any. */
@FunctionalInterface
public interface IActionSource {
    Optional<IActionHost> machine();
}
