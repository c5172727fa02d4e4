// Stand-in for TakePhoto (crazycodeboy, org.devio.takephoto): Luban compression limits (accepted, not applied by the stand-in).
package org.devio.takephoto.model;

public class LubanOptions {

    private int maxHeight;
    private int maxWidth;
    private int maxSize;

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxHeight(int maxHeight) {
            options.maxHeight = maxHeight;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            options.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
