/*
 * Parses the job XML from a string, reads the start time and the millisecond count from its
 * children, and appends two derived elements before writing the whole document to standard output.
 */
package com.zallenor.utils.example;

import java.io.StringReader;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

import com.zallenor.utils.DateUtils;
import com.zallenor.utils.xml.JDomXmlUtil;

/**
 * The README's example of the utils library: reads a job record, adds its duration and whether it
 * started in a leap year, and prints the document.
 */
public class UtilsExample {

	public static void main(String[] args) throws Exception {
		Document doc = JDomXmlUtil.readXML(new StringReader(
				"<job><started>2024/02/29 14:30:05</started><millis>3723045</millis></job>"));
		Element job = doc.getRootElement();
		Date started = DateUtils.parseDateTime(job.getChildText("started"));
		long millis = Long.parseLong(job.getChildText("millis"));
		job.addContent(JDomXmlUtil.composeElement("took", DateUtils.formatDuration(millis)));
		// 2024 is a leap year, so leapYear holds true, and took holds 01:02:03.045 for 3723045 ms.
		job.addContent(JDomXmlUtil.composeElement("leapYear", String.valueOf(DateUtils.isLeapYear(started))));
		JDomXmlUtil.writeXML(doc, System.out);
	}
}
