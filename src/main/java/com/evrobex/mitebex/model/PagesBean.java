package com.evrobex.mitebex.model;

import java.util.List;

/**
 * One page of a list: its rows and where it stands among the pages.
 */
public class PagesBean<T> {
    public List<T> rows;
    public Integer pages;
    public Integer page;
    public Integer size;
    public Integer total;
}
