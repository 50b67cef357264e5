/*
 * Represents one record as its own map of DataColumn objects plus a row state that DataTable sets
 * and that the XML writers turn into a RowStat code. The change methods work on each column's
 * original slot: delete saves current values there, AcceptChanges empties it, and RejectChanges
 * writes it back as the current value.
 */
package table;

import java.util.HashMap;
import java.util.Map;

/**
 * 行记录
 *
 */
public class DataRow {
	private DataRowState RowState;
	private Map<String, DataColumn> Columns;
	
	public DataRow(){
		Columns = new HashMap<String, DataColumn>();
	}
	
	/*
	 * 该构造器将已有DataRow的列集合内容复制一份，如果只是想共享Conumns内容，请使用getColumns()
	 * */
	public DataRow(Map<String, DataColumn> columns){
		Columns = new HashMap<String, DataColumn>();
		if (columns != null) {
			for (String key : columns.keySet()) {
				// Each column is copied, so values set on this row do not reach the source columns
				// or other rows built from the same map.
				DataColumn dc= columns.get(key).Copy();
				Columns.put(key, dc);
			}
		}
	}
	
	public Map<String, DataColumn> getColumns() {
		return Columns;
	}

	public DataRowState getRowState() {
		return RowState;
	}
	public void setRowState(DataRowState rowState) {
		RowState = rowState;
	}
	
	/*
	 * 将各列的当前值记为原始值，并将状态设置为Deleted
	 * */
	public void delete(){
		if (Columns != null) {
			for (Map.Entry<String, DataColumn> entry : Columns.entrySet()) {
				Columns.get(entry.getKey()).setOriginalValue(entry.getValue().getValue());
			}
		}
		RowState = DataRowState.Deleted;
	}
	
	/*
	 * 使更改跟新到DataColumn和RowState当中
	 * */
	public void AcceptChanges(){
		if (Columns != null) {
			for (DataColumn column : Columns.values()) {
				column.setOriginalValue(null);
			}
			RowState = DataRowState.Unchanged;
		}
	}
	
	/*
	 * 将Columns都恢复到更改前的原始值，如果该Row是被删除的，则恢复为未删除状态
	 * */
	public void RejectChanges(){
		if (Columns != null) {
			for (DataColumn column : Columns.values()) {
				Object v = column.getValue(DataColumnVersion.Original);
				if (v != null) {
					// Goes through DataColumn.setValue, so a read-only column is not restored; a
					// null original means nothing to restore and the current value stays.
					column.setValue(v);
				}
				column.setOriginalValue(null);
			}
			RowState = DataRowState.Unchanged;
		}
	}
	
	/*
	 * 清除掉所有列信息，把当前值和原始值都设置为null
	 * */
	public void clear(){
		if (Columns != null) {
			for (DataColumn column : Columns.values()) {
				column.setValue(null);
				column.setOriginalValue(null);
			}
		}
	}
	
	/*
	 * 设置指定名称列的当前值
	 * */
	public void setValue(String columnname , Object value){
		// The column must exist: an unknown name makes Columns.get return null and this call throw
		// NullPointerException. The row state is left as it is.
		Columns.get(columnname).setValue(value);
	}
	
	/*
	 * 将指定列的当前值返回
	 * */
	public Object getValue(String columnname){
		return Columns.get(columnname).getValue();
	}
	
	/*
	 * 根据指定的列名和DataColumnVersion获取该列值
	 * */
	public Object getValue(String columnname,DataColumnVersion ver){
		return Columns.get(columnname).getValue(ver);
	}
}
