/*
 * ORMLite entity for table tDriver holding a driver's name, telephone and login date behind plain
 * accessors, keyed by a database-generated id.
 */
package com.renmeza.model_v2.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tDriver")
public class Driver {

    //Primary Key
    @DatabaseField(generatedId=true)
    private int         id;

    // Driver name
    @DatabaseField(columnName = "Name", dataType = DataType.STRING)
    private String     name;

    // Telephone number
    @DatabaseField(columnName = "Telephone", dataType = DataType.STRING)
    private String     telephone;

    // Login date
    @DatabaseField(columnName = "LoginDate", dataType = DataType.DATE)
    private Date       loginDate;

    /**
     * The id is generated by the database on insert and has no setter, so a Driver not yet created
     * through ORMLite returns 0.
     */
    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getTelephone() {
        return this.telephone;
    }

    /**
     * Returns the value of the LoginDate column; setDate writes the same field.
     */
    public Date getDate() {
        return this.loginDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(Date date) {
        this.loginDate = date;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
