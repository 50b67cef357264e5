/*
 * Converts a single DataRow to an XML string, and builds a DataTable from an XML stream by running
 * a SAX parser over it with an XmlToDataTable handler. The row writer emits a column list followed
 * by one Row element whose RowStat code comes from the row state. Column names in FieldName,
 * attribute values and element text all go through escapeXml.
 */
package table;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Common {

	/**
	 * 将DataRow封装成一个标准Xml
	 */
	public static String DataRowToXml(DataRow row){
		StringBuilder sb = new StringBuilder();
		// The encoding in the declaration is only text; the method returns a Java String and
		// encodes no bytes.
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?><DataTable TableName=\"dt1\"><UpdateTableName>dt1</UpdateTableName>");
		String costr = "<Columns>";
		String rowstr = "<Rows><Row RowStat=\"1\">";
		
		// Rows whose state is Detached or null keep the default RowStat "1", so they are written
		// like Added rows.
		if(DataRowState.Added.equals(row.getRowState())){
			rowstr = "<Rows><Row RowStat=\"1\">";
		}
		else if(DataRowState.Modified.equals(row.getRowState())){
			rowstr = "<Rows><Row RowStat=\"2\">";
		}
		else if(DataRowState.Deleted.equals(row.getRowState())){
			rowstr = "<Rows><Row RowStat=\"3\">";
		}
		else if(DataRowState.Unchanged.equals(row.getRowState())){
			rowstr = "<Rows><Row RowStat=\"0\">";
		}
		Map<String,DataColumn> Columns = row.getColumns();
		String oldstr = "";
		// The row's columns live in a HashMap, so they come out in its key order rather than the
		// order they were added, and one loop writes both the Columns list and the row fields in
		// that order.
		for(String key : Columns.keySet())
		{
			costr = costr + "<Column><FieldName ColType=\"string\">" + escapeXml(Columns.get(key).getColumnName()) + "</FieldName></Column>";
			// An empty or null Original value falls back to the current value for OldValue.
			if(Objects.toString(Columns.get(key).getValue(DataColumnVersion.Original), "").equals(""))
				oldstr = ( " OldValue=\"" + escapeXml(Columns.get(key).getValue()) + "\"");
			else
				oldstr = ( " OldValue=\"" + escapeXml(Columns.get(key).getValue(DataColumnVersion.Original).toString()) + "\"");
			// Example: column Name with current value a&b and no original value gives <Name
			// OldValue="a&amp;b">a&amp;b</Name>, and a null current value is written as empty
			// text.
			rowstr = rowstr + "<" + Columns.get(key).getColumnName() + oldstr + ">" + escapeXml(Columns.get(key).getValue()) + "</" + Columns.get(key).getColumnName() + ">";
		}
		costr = costr + "</Columns>";
		rowstr = rowstr + "</Row></Rows>";
		sb.append(costr);
		sb.append(rowstr);
		sb.append("</DataTable>");
		return sb.toString();
	}

	/**
	 * Escapes the five XML special characters. A null value is written as empty text.
	 */
	private static String escapeXml(Object value) {
		String s = Objects.toString(value, "");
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

	/**
	 * 将Xml文件封装成一个DataTable对象
	 * @param stream 传入一个InputStream
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
    public static DataTable readXmlToTable(InputStream stream) throws ParserConfigurationException, SAXException, IOException {    
    	
    	DataTable dt = null;
        try {
        	//实例化一个Factory
        	SAXParserFactory sf = SAXParserFactory.newInstance();
        	//实例化一个SAXParser
            SAXParser parser = sf.newSAXParser();
            //关闭外部实体解析，解析器不支持时忽略
            try {
            	// Turning off external entities stops the parser from loading files or URLs named
            	// inside the document; the catch below lets parsing go on with parsers that throw
            	// for these feature names.
            	parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
            	parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }

            XmlToDataTable saxxml = new XmlToDataTable();
            
            parser.parse(stream, saxxml);
            // The handler's table is read only after parse has returned; if parsing throws, the
            // exception leaves through the catch blocks unchanged and no table is returned.
            dt = saxxml.GetTable();
        } catch ( ParserConfigurationException e){
        	throw e;
        }catch(SAXException e) {   
            throw e;   
        } catch (IOException e){
        	throw e;
        }
        return dt;
    }
}
