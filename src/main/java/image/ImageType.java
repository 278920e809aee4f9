package image;

/**
 * Enumeration of supported image types.
 */
public enum ImageType {
	/**
	 * Declaration order fixes each constant's ordinal and the order of values().
	 */
	JPG, GIF, PNG, BMP
}
