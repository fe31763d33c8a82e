/*
 * Media that take filters expose their current list and three ways to change it, each of which may
 * reject the input with InvalidArgumentException.
 */
package com.rd.vecore.models;

import com.rd.vecore.exception.InvalidArgumentException;

import java.util.List;

/**
 * A medium that takes filters.
 */
public interface VisualFilterInterface {
    List<VisualFilterConfig> getFilterList();

    void changeFilterList(List<VisualFilterConfig> filterList) throws InvalidArgumentException;

    void changeFilter(VisualFilterConfig config) throws InvalidArgumentException;

    void changeFilter(int filterId, float... params) throws InvalidArgumentException;
}
