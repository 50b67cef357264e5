package table;

/**
 * 数据列状态
 * added 新添加(单机
 * deleted 删除
 * modified 修改
 * unchanged 未修改
 * detached
 */
public enum DataColumnState {
	/**
	 * Unlike DataRowState there is no explicit state for a newly added column.
	 */
	Added, Deleted, Detached, Modified, Unchanged;
}
