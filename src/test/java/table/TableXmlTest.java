package table;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** What DataTable.GetXml and Common.DataRowToXml write, Common.readXmlToTable reads back. */
public class TableXmlTest {

	private static DataTable read(String xml) throws Exception {
		return Common.readXmlToTable(new ByteArrayInputStream(xml.getBytes("GB2312")));
	}

	@Test
	public void xmlReadsBackIntoTheSameTable() throws Exception {
		DataTable dt = new DataTable();
		dt.SetTbname("presets");
		dt.ColumnsAdd(new DataColumn("module"));
		dt.ColumnsAdd(new DataColumn("value"));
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
		assertEquals(DataRowState.Deleted, back.GetRow(2).getRowState());
		assertEquals("", back.GetRow(2).getValue("value"));
		DataTable mode = back.Select("module", "MODE");
		assertEquals("2", mode.GetRow(0).getValue("value"));
		assertEquals("1", mode.GetRow(0).getValue("value", DataColumnVersion.Original));

		String rowXml = Common.DataRowToXml(modified);
		assertEquals(rowXml, Common.DataRowToXml(read(rowXml).GetRow(0)));
	}
}
