package com.renbetec.index.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A market partition (zone) and the pairs listed in it; each partition is a markets tab.
 */
@Data
public class PartitionBean implements Serializable {
    private static final long serialVersionUID = 6920437115804873418L;
    private String partition;
    private List<String> symbols;
    private String weight;
}
