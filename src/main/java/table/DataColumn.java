/*
 * Holds one column's settings and values as entries in a string-keyed map, so each getter and
 * setter reads or writes one fixed key. A column keeps a current value, the value it had before
 * the last write, and a default value. setValue moves the current value into the original slot
 * unless the column is read-only, which DataRow relies on to report and undo changes.
 */
package table;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据列,参考C#的DataColumn
 */
public class DataColumn {
	/**
	 * Public and held by reference, so writes made straight into the map bypass the read-only
	 * check in setValue; keys must match the names used by Init.
	 */
	public Map<String, Object> ColMap;
	
	public DataColumn() {
		Init();
	}
	
	public DataColumn(String ColumnName) {
		Init();
		ColMap.put("ColumnName", ColumnName);
	}
	
	public DataColumn(String ColumnName , Class<?> t) {
		Init();
		ColMap.put("ColumnName", ColumnName);
		ColMap.put("DataType", t);
	}

	/**
	 * Every constructor runs this first, so each key holds a value before any constructor argument
	 * overwrites the name or type.
	 */
	private void Init() {
		ColMap = new HashMap<String, Object>();
		ColMap.put("ColumnName", "");
		ColMap.put("ColumnPrefix", "");
		ColMap.put("AllowNull", true);
		ColMap.put("DataType", String.class);
		ColMap.put("DefaultValue", "");
		ColMap.put("OriginalValue", null);
		ColMap.put("CurrentValue", "");
		ColMap.put("DefaultValueIsNull", true);
		ColMap.put("ReadOnly", false);
	}
	
	
	/**
	 * @return 列名
	 */
	public String getColumnName() {
		return ColMap.get("ColumnName").toString();
	}
	
	/**
	 * @param 列名
	 */
	public void setColumnName(String columnName) {
		ColMap.put("ColumnName", columnName);
	}
	
	
	/**
	 * @return 列前缀
	 */
	public String getColumnPrefix() {
		return ColMap.get("ColumnPrefix").toString();
	}
	
	/**
	 * @param ColumnPrefix 列前缀
	 */
	public void setColumnPrefix(String columnPrefix) {
		ColMap.put("ColumnPrefix", columnPrefix);
	}
	
	
	/**
	 * @return 是否可以为空
	 */
	public Boolean getAllowNull() {
		return (Boolean) ColMap.get("AllowNull");
	}
	
	/**
	 * @param 是否可以为空,默认为true
	 */
	public void setAllowNull(Boolean allowNull) {
		ColMap.put("AllowNull", allowNull);
	}
	
	
	/**
	 * @return 列值对应java数据类型
	 */
	public Class<?> getDataType() {
		return (Class<?>) ColMap.get("DataType");
	}
	
	/**
	 * @param DataType 列值对应java数据类型
	 */
	public void setDataType(Class<?> dataType) {
		ColMap.put("DataType", dataType);
	}
	
	
	/**
	 * @return 当前数据
	 */
	public Object getValue() {
		return  ColMap.get("CurrentValue");
	}
	
	/**
	 * @param DataColumnVersion 类型
	 * @return 返回列信息
	 */
	public Object getValue(DataColumnVersion v) {
		return  v.equals(DataColumnVersion.Current) ? ColMap.get("CurrentValue") :
			    (v.equals(DataColumnVersion.Default) ? ColMap.get("DefaultValue") :
			    (v.equals(DataColumnVersion.Original) ? ColMap.get("OriginalValue") : null));
	}
	
	
	/**
	 * @param Value 设置新值
	 */
	public void setValue(Object Value) {
		// Example: starting from "", setValue("a") leaves original "" and current "a"; a second
		// setValue("b") leaves original "a" and current "b". A read-only column ignores the call
		// and keeps both values.
		if(ColMap.get("ReadOnly").equals(false)){
			ColMap.put("OriginalValue", ColMap.get("CurrentValue"));
			ColMap.put("CurrentValue", Value);
		}
	}
	
	/**
	 * @param originalValue 原始数据
	 */
	public void setOriginalValue(Object originalValue) {
		ColMap.put("OriginalValue", originalValue);
	}
	
	/**
	 * @param defaultValue 默认数据
	 */
	public void setDefaultValue(Object defaultValue) {
		ColMap.put("DefaultValue", defaultValue);
	}
	
	
	/**
	 * @return 默认数据是否为空
	 */
	public Boolean getDefaultValueIsNull() {
		return (Boolean) ColMap.get("DefaultValueIsNull");
	}
	
	/**
	 * @param 默认数据是否为空,默认为true
	 */
	public void setDefaultValueIsNull(Boolean defaultValueIsNull) {
		ColMap.put("DefaultValueIsNull", defaultValueIsNull);
	}
	
	
	/**
	 * @return 是否只读
	 */
	public Boolean getReadOnly() {
		return (Boolean) ColMap.get("ReadOnly");
	}
	
	public void setReadOnly(Boolean readOnly) {
		ColMap.put("ReadOnly", readOnly);
	}
	
	
	/**
	 * @return 复制一个DataColumn 对象
	 */
	public DataColumn Copy(){
		DataColumn newcol = new DataColumn();
		// The entries go into the fresh map of the new column, so a later setValue on either
		// column does not affect the other, though the value objects themselves are shared.
		newcol.ColMap.putAll(this.ColMap);
		return newcol;
	}
}
