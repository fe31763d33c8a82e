/*
 * Describes one image asset by its width, height, id, file name and folder name, all fixed at
 * construction, plus a settable density; toString shows only the size and the id.
 */
package app.lottie;

/** 图片资源。 */
public class ImageAsset {
    public final int width;
    public final int height;
    public final String id;

    public final String fileName;
    public final String dirName;

    public int density;

    public ImageAsset(int width, int height, String id, String fileName, String dirName) {
        this.width = width;
        this.height = height;
        this.id = id;

        this.fileName = fileName;
        this.dirName = dirName;
    }

    @Override public String toString() {
        return "LottieImageAsset{" +
                "width=" + width +
                ", height=" + height +
                ", id='" + id + '\'' +
                '}';
    }
}
