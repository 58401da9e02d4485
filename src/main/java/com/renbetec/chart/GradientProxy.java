package com.renbetec.chart;

import android.graphics.Canvas;
import android.graphics.Shader;

/** Gives the shader that fills the area under a SimpleLineChart's line. */
public interface GradientProxy {
    Shader createShader(Canvas canvas);
}
