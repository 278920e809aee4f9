package net.solmedex;

/**
* Marker interface without members.
*/
public interface Marker {
}
