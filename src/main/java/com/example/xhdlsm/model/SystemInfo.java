/*
 * Serializable wrapper for a list of SystemModel entries; getData returns null until setData is
 * called, and serializing needs serializable elements.
 */
package com.example.xhdlsm.model;

import com.example.model.SystemModel;

import java.io.Serializable;
import java.util.List;

public class SystemInfo implements Serializable {
    private List<SystemModel> data;

    public void setData(List<SystemModel> data) {
        this.data = data;
    }

    public List<SystemModel> getData() {
        return data;
    }
}
