/*
 * Builds a DataTable from SAX events as the document streams past. The callbacks share state: the
 * row being filled, its state, the pending OldValue and a text buffer. startElement clears the
 * buffer and reads attributes, characters collects the text, and endElement acts on the collected
 * text once the element closes.
 */
package table;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 将DataTable.GetXml写出的Xml读回一个DataTable：TableName属性为表名，Columns/Column/FieldName为列，
 * Rows/Row的每个子元素为一列的值，其OldValue属性为原始值，RowStat为行状态(0 Unchanged,1 Added,2 Modified,3 Deleted)
 */
public class XmlToDataTable extends DefaultHandler {
	/**
	 * The RowStat number indexes this array, so 2 gives Modified. A value outside 0..3 throws.
	 */
	private static final DataRowState[] ROW_STATES = { DataRowState.Unchanged, DataRowState.Added,
			DataRowState.Modified, DataRowState.Deleted };
	private DataTable table = new DataTable();
	private DataRow row = null;
	private DataRowState rowState = null;
	private String oldValue = null;
	private StringBuilder text = new StringBuilder();

	public DataTable GetTable() {
		return table;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at every start tag, so the text at each end tag is only that element's own
		// content.
		text.setLength(0);
		if (qName.equals("DataTable")) {
			table.SetTbname(attributes.getValue("TableName"));
		} else if (qName.equals("Row")) {
			row = table.NewRow();
			rowState = ROW_STATES[Integer.parseInt(attributes.getValue("RowStat"))];
		} else if (row != null) {
			// Set at every value element, to null when the attribute is absent, so one cell's
			// OldValue never carries over to the next.
			oldValue = attributes.getValue("OldValue");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("FieldName")) {
			// Columns are added in document order.
			table.ColumnsAdd(new DataColumn(text.toString()));
		} else if (qName.equals("Row")) {
			// RowsAdd marks the row Added, so the state read from RowStat is set after it
			table.RowsAdd(row);
			row.setRowState(rowState);
			row = null;
		} else if (row != null) {
			// The element's name is taken as the column name.
			row.setValue(qName, text.toString());
			if (oldValue != null) {
				row.getColumns().get(qName).setOriginalValue(oldValue);
			}
		}
	}
}
