package com.renbetec.kline.render.buffer;

/** A float array the chart fills with points and maps to screen coordinates in one pass. */
public abstract class DataBuffer {

    public float[] data;

    protected DataBuffer(int size) {
        data = new float[size];
    }

    public abstract void clear();

    /**
     * Line segments of four floats (x0, y0, x1, y1), rising bars packed from the front of data and
     * falling bars from the back, so each colour is drawn with one drawLines call: rising ones are
     * data[0..getRiseEnd()], falling ones data[getFallStart()..getEnd()).
     */
    public static class LineBuffer extends DataBuffer {

        private int riseCount;
        private int fallCount;

        public LineBuffer(int size) {
            super(size);
        }

        @Override
        public void clear() {
            riseCount = 0;
            fallCount = 0;
        }

        public void addRise(float[] segment) {
            System.arraycopy(segment, 0, data, riseCount * 4, 4);
            riseCount++;
        }

        public void addFall(float[] segment) {
            fallCount++;
            System.arraycopy(segment, 0, data, data.length - fallCount * 4, 4);
        }

        /** Index of the last float of the rising segments, -1 when there are none. */
        public int getRiseEnd() {
            return riseCount * 4 - 1;
        }

        public int getFallStart() {
            return data.length - fallCount * 4;
        }

        public int getEnd() {
            return data.length;
        }

        /** Takes over the segment counts of a buffer of the same size whose points were mapped here. */
        public void copyFrom(LineBuffer source) {
            riseCount = source.riseCount;
            fallCount = source.fallCount;
        }
    }
}
