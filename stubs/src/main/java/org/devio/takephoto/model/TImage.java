// Stand-in for TakePhoto (crazycodeboy, org.devio.takephoto): one picked image.
package org.devio.takephoto.model;

/**
 * Unlike the library's TImage, keeps only the original path, with no compressed path or source
 * type.
 */
public class TImage {

    private final String originalPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String originalPath) {
        return new TImage(originalPath);
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
