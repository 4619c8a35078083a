/*
 * Data-binding mapper whose collectDependencies returns a list holding one mapper, the one from
 * the androidx base adapters library.
 */
package com.welrolix.LifeReminders;

import LR.DataBinderMapper;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public DataBinderMapperImpl() {
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
    static {
        new SparseIntArray(0);
    }
}
