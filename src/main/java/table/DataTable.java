/*
 * Keeps a table's columns in a name-keyed map, with a separate list of names that gives them an
 * index, plus an ordered list of rows. Rows made by NewRow get their own copies of the columns;
 * RowsAdd marks a row Added, Select filters rows by string equality, and GetXml writes the table
 * in the same XML layout that Common uses for a single row. Tables built from an existing map, as
 * Clone and Select do, share that map with the source table.
 */
package table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 一个虚拟容器，内部封装了DataTableRows多个DataRow行对象和Columns列信息，可用于读取Xml内容或者将内容序列化
 *
 */
public class DataTable {
	private Map<String, DataColumn> Columns;
	/**
	 * Follows the order in which columns were added, while the map's own order is unspecified; the
	 * index-based methods depend on both holding the same names.
	 */
	private List<String> _columnNames;
	private List<DataRow> Rows;
	private String tbname;
	
	public DataTable(){
		Columns = new HashMap<String, DataColumn>();
		_columnNames = new ArrayList<String>();
		Rows = new ArrayList<DataRow>();
		this.tbname = "";
	}
	
	//如果需要使用同一套DataTableRows，请重写Columns，或者构造器Columns
	public DataTable(Map<String, DataColumn> columns){
		// The map is stored, not copied, and the name list starts in the map's key order.
		Columns = columns;
		_columnNames = new ArrayList<String>();
		for (String key : Columns.keySet()) {
			_columnNames.add(key);	
		}
		Rows = new ArrayList<DataRow>();
		this.tbname = "";
	}
	
	public Map<String, DataColumn> GetColumns() {
		return Columns;
	}
	
	/*
     * 使DataTable生成一份空Row和列信息，其中的Columns指向未被克隆的Columns(引用传递)，Rows是完全之前未被拷贝的
     * */
	public DataTable Clone(){
		DataTable dt = new DataTable(this.Columns);
		return dt;
	}
	
	/*
	 * 添加列信息
	 * */
	public void ColumnsAdd(DataColumn column){
		// A column whose name is already present is ignored, so the first one added under that
		// name stays.
		if (!Columns.containsKey(column.getColumnName())) {
			Columns.put(column.getColumnName(), column);
			_columnNames.add(column.getColumnName());
		}
	}

	/*
	 * 删除列信息
	 * */
	public void ColumnsRemove(DataColumn column){
		Columns.remove(column.getColumnName());
		_columnNames.remove(column.getColumnName());
	}
	
	/*
	 * 根据索引删除列信息
	 * */
	public void ColumnRemove(int index){
		Columns.remove(_columnNames.get(index));
		// The key is removed by name first, because removing by index first would shift the names and
		// delete the wrong key.
		_columnNames.remove(index);
	}
	
	/*
	 * 根据相应的列名返回列信息
	 * */
	public DataColumn GetColumn(String columnName){
		return Columns.get(columnName);
	}
	
	/*
	 * 根据索引返回相应的列信息
	 * */
	public DataColumn GetColumn(int index){
		return Columns.get(_columnNames.get(index));
	}
	
	/*
	 * 把所有列名返回
	 * */
	public List<String> GetColumnNames(){
		return _columnNames;
	}
	
	/*
	 * 根据索引返回相应的列名(有序)
	 * */
	public String GetColumnName(int index){
		return _columnNames.get(index);
	}
	
	/*
	 * 创建并返回一个DataRow
	 * */
	public DataRow NewRow(){
		// Each value in the new row starts as the copied column's value, so a fresh row begins
		// with the table columns' current values.
		DataRow row = new DataRow(this.Columns);
		return row;
	}
	
	/*
	 * 返回所有DataRow
	 * */
	public List<DataRow> GetRows(){
		return Rows;	
	}
	
	public DataRow GetRow(int index){
		return Rows.get(index);	
	}
	
	/*
	 * 向DataTable中添加一个DataRow
	 * */
	public void RowsAdd(DataRow row){
		Rows.add(row);
		// The state becomes Added whatever it was before, even for a row taken from another table.
		row.setRowState(DataRowState.Added);
	}
	
	public void RowRemove(int rowIndex){
		if (Rows != null && Rows.size() != 0) {
			// Only an empty list is skipped; an index outside 0 to size-1 on a non-empty list
			// still throws IndexOutOfBoundsException.
			Rows.remove(rowIndex);
		}
	}
	
	public void Clear(){
		if (Rows != null) {
			Rows.clear();
		}
	}
	
	public Boolean IsExistColumn(String columnname){
		return _columnNames.contains(columnname);
	}
	
	/*
	 * 列名相同时，将另一个DataTable的DataRow合并到本DataTable中
	 * */
	public void Merge(DataTable dt){
		// List equality needs the same names in the same order. Rows are added as the same objects
		// with their state left as it is, unlike RowsAdd.
		if(_columnNames.equals(dt.GetColumnNames())){
			for (int i = 0; i < dt.GetRows().size(); i++) {
				Rows.add(dt.GetRow(i));
			}
		}
	}
	
	public String GetTbname() {
		return tbname;
	}

	public void SetTbname(String tbname) {
		this.tbname = tbname;
	}
	
    public DataTable Select(String keys,String values){
    	//DataTable.Columns指向当前对象的Columns，所以对应的DataColumn都是一个
    	DataTable dt = new DataTable(this.Columns);
    	String [] arrk = keys.split(",");
    	// split drops trailing empty strings, so values "1," against keys "a,b" give one value for
    	// two keys and the method returns null. Example: Select("a,b","1,2") keeps the rows where
    	// a is "1" and b is "2".
    	String [] arrv = values.split(",");
    	if (arrk.length == arrv.length) {
			for (int i = 0; i < Rows.size(); i++) {
				//取出每一个数据行
				DataRow row = Rows.get(i);
				boolean succ = true;
				for (int j = 0; j < arrk.length; j++) {
					if (!dt._columnNames.contains(arrk[j])) {
						//不存在相应的列
						return null;
					}
					// Values are compared as strings with equals, so a non-string or null value
					// never matches.
					if (!arrv[j].equals(row.getColumns().get(arrk[j]).getValue())) {
						succ = false;
					}
				}
				if (succ == true) {
					// Matching rows are the same objects as in this table and keep their state.
					dt.Rows.add(Rows.get(i));
				}
			}
		}else {
			return null;
		}
    	return dt;
    }
    
    public String GetXml() {
    	String name = this.tbname;
    	// An empty name is written as dt1 in TableName, and UpdateTableName is always dt1.
    	if (name.equals("")) {
			name = "dt1";
		}
    	StringBuilder sb = new StringBuilder();
    	sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?><DataTable TableName=\""
				+ escapeXml(name) + "\"><UpdateTableName>dt1</UpdateTableName>");
    	String costr = "<Columns>";
		String rowstr = "<Rows>";
		for (String key : Columns.keySet()) {
			costr = costr + "<Column><FieldName ColType=\"string\">" + escapeXml(key) + "</FieldName></Column>";
		}
		
		for (int i = 0; i < Rows.size(); i++) {
			DataRowState st = Rows.get(i).getRowState();
			// Detached keeps this starting code 0, the same as Unchanged.
			String state = "0";
			if(st.equals(DataRowState.Unchanged)) {
				state = "0";
			}
			else if(st.equals(DataRowState.Added)) {
				state = "1";
			}
			else if(st.equals(DataRowState.Modified)) {
				state = "2";
			}
			else if(st.equals(DataRowState.Deleted)) {
				state = "3";
			}
			rowstr+="<Row RowStat=\"" + state + "\">"; 
			Map<String, DataColumn> rowColumns = Rows.get(i).getColumns();
			for (String key : Columns.keySet()) {
				//优先取该行自身的列值
				DataColumn col = rowColumns.containsKey(key) ? rowColumns.get(key) : Columns.get(key);
				String oldvalue = "";
				String value = Objects.toString(col.getValue(), "");
				// OldValue is filled only for Modified and Deleted rows and is empty otherwise. A
				// null current or original value is written as empty text.
				if (state.equals("2") || state.equals("3")) {
					oldvalue = Objects.toString(col.getValue(DataColumnVersion.Original), "");
				}
				rowstr+="<" + key + " OldValue=\"" + escapeXml(oldvalue) + "\">" + escapeXml(value) + "</" + key + ">";
			}
			rowstr+="</Row>";
		}
		costr = costr + "</Columns>";
		rowstr = rowstr + "</Rows>";
		sb.append(costr);
		sb.append(rowstr);
		sb.append("</DataTable>");
		
		return sb.toString();
    }

    private static String escapeXml(Object value) {
    	String s = String.valueOf(value);
    	StringBuilder out = new StringBuilder(s.length());
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		switch (c) {
    		case '&': out.append("&amp;"); break;
    		case '<': out.append("&lt;"); break;
    		case '>': out.append("&gt;"); break;
    		case '"': out.append("&quot;"); break;
    		case '\'': out.append("&apos;"); break;
    		default: out.append(c);
    		}
    	}
    	return out.toString();
    }
}
