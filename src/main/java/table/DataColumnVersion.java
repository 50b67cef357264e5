/*
 * Selects which stored value DataColumn.getValue returns: default, original or current.
 */
package table;

/**
 * 数据列数据版本
 */
public enum DataColumnVersion {
	
	Default, Original, Current;

}
