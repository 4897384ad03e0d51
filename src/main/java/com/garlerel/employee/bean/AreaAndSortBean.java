/*
 * Id and name pair; the empty constructor leaves id 0 and name null.
 */
package com.garlerel.employee.bean;

public class AreaAndSortBean {
    public long id;
    public String name;
    
    public AreaAndSortBean(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public AreaAndSortBean() {
    }
}
