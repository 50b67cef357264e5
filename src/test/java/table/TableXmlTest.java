package table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.xml.sax.SAXException;

/** What DataTable.GetXml and Common.DataRowToXml write, Common.readXmlToTable reads back. */
public class TableXmlTest {

	private static DataTable read(String xml) throws Exception {
		return Common.readXmlToTable(new ByteArrayInputStream(xml.getBytes("GB2312")));
	}

	private static DataTable table() {
		DataTable dt = new DataTable();
		dt.ColumnsAdd(new DataColumn("module"));
		dt.ColumnsAdd(new DataColumn("value"));
		return dt;
	}

	@Test
	public void xmlReadsBackIntoTheSameTable() throws Exception {
		DataTable dt = table();
		dt.SetTbname("presets");
		DataRow added = dt.NewRow();
		added.setValue("module", "GAIN");
		added.setValue("value", "a<b & \"c\"");
		dt.RowsAdd(added);
		DataRow modified = dt.NewRow();
		modified.setValue("module", "MODE");
		modified.setValue("value", "1");
		dt.RowsAdd(modified);
		modified.setValue("value", "2");
		modified.setRowState(DataRowState.Modified);
		DataRow deleted = dt.NewRow();
		deleted.setValue("module", "EMPTY");
		dt.RowsAdd(deleted);
		deleted.delete();

		String xml = dt.GetXml();
		DataTable back = read(xml);
		assertEquals(xml, back.GetXml());
		assertEquals("presets", back.GetTbname());
		assertEquals(String.class, back.GetColumn("module").getDataType());
		assertEquals(DataRowState.Deleted, back.GetRow(2).getRowState());
		assertEquals("", back.GetRow(2).getValue("value"));
		DataTable mode = back.Select("module", "MODE");
		assertEquals("2", mode.GetRow(0).getValue("value"));
		assertEquals("1", mode.GetRow(0).getValue("value", DataColumnVersion.Original));

		String rowXml = Common.DataRowToXml(modified);
		assertEquals(rowXml, Common.DataRowToXml(read(rowXml).GetRow(0)));
	}

	@Test
	public void changesAreAcceptedOrRejected() {
		DataTable dt = table();
		DataRow row = dt.NewRow();
		row.setValue("module", "MODE");
		row.setValue("value", "1");
		dt.RowsAdd(row);
		row.AcceptChanges();
		assertEquals(DataRowState.Unchanged, row.getRowState());
		assertNull(row.getValue("value", DataColumnVersion.Original));
		row.setValue("value", "2");
		row.setRowState(DataRowState.Modified);
		assertEquals(row, dt.Select("module", "MODE").GetRow(0));
		assertEquals(DataRowState.Modified, row.getRowState());
		row.RejectChanges();
		assertEquals("1", row.getValue("value"));
		assertEquals(DataRowState.Unchanged, row.getRowState());
		row.delete();
		row.RejectChanges();
		assertEquals(DataRowState.Unchanged, row.getRowState());
	}

	@Test
	public void nullValuesAreWrittenEmptyAndNeverMatch() throws Exception {
		DataTable dt = table();
		DataRow row = dt.NewRow();
		row.setValue("module", "GAIN");
		String rowXml = Common.DataRowToXml(row);
		assertEquals("", read(rowXml).GetRow(0).getValue("value"));
		dt.RowsAdd(row);
		row.clear();
		assertEquals("", read(Common.DataRowToXml(row)).GetRow(0).getValue("module"));
		row.delete();
		String xml = dt.GetXml();
		assertEquals(xml, read(xml).GetXml());
		assertEquals("", read(xml).GetRow(0).getValue("module"));
		assertEquals(0, dt.Select("module", "GAIN").GetRows().size());
	}

	@Test(expected = SAXException.class)
	public void malformedXmlIsAnError() throws Exception {
		read("<DataTable><Rows>");
	}
}
