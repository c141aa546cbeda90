package appeng.api.networking.security;

/** Stand-in for AE2's machine that acts on a network. */
public interface IActionHost {
}
