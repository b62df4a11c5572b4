/*
 * Names two kinds of storage, CONFIG and MYSQL, as enum constants.
 */
package nl.zendavik.twofactor.database.datatype;

public enum DataType {
    CONFIG,
    MYSQL
}
