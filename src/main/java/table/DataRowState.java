package table;

/*
 * DataRow的状态：
 * Added 表示DataRow自从新建后被更改（有待完善，现在没有与数据库交互）
 * Deleted 表示DataRow已经被删除
 * Detached 表示DataRow被独立出来的状态（根据其来源的DataTable，该Row可能先于DataTable存在得到了某些初始化）
 * Modified 表示DataRow自从初始化状态被修改
 * Unchanged 表示DataRow自从新建状态后没有被更改过
 * */
public enum DataRowState {
	/**
	 * GetXml writes Unchanged, Added, Modified and Deleted as RowStat 0 to 3. Detached falls back
	 * to "0".
	 */
	Added, Deleted, Detached, Modified, Unchanged;
}
