package com.renbetec.trade.bean;

import java.util.Map;

import lombok.Data;

/**
 * Depth merge steps of one symbol, keyed by step name; the first string of each entry is the step.
 */
@Data
public class DepthsInfo {
    private Map<String, String[]> depthSteps;
}
