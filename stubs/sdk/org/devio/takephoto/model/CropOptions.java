// Stand-in for the TakePhoto library's crop settings: the output size (the stand-in always crops itself).
package org.devio.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {
    private int outputX;
    private int outputY;

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) { options.outputX = outputX; return this; }
        public Builder setOutputY(int outputY) { options.outputY = outputY; return this; }
        /**
         * Ignored here; the library uses it to choose its own crop screen.
         */
        public Builder setWithOwnCrop(boolean withOwnCrop) { return this; }

        public CropOptions create() {
            return options;
        }
    }
}
