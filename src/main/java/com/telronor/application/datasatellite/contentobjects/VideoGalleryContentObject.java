/*
 * An empty class with no fields or methods, so it holds no video gallery data.
 */
package com.telronor.application.datasatellite.contentobjects;

public class VideoGalleryContentObject {
}
