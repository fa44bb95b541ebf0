package com.zallenor.utils.log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * log4j appender that starts a new file every <code>period</code> minutes. Periods are counted
 * from local midnight, and each file is named
 * <code>dir/baseName + start of its period in datePattern + suffix</code>. The layout is set
 * after construction; the first file opens with the first event.
 */
public class PeriodRollingFileAppander extends FileAppender {
	private final String dir;
	private final String baseName;
	private final String suffix;
	private final SimpleDateFormat dateFormat;
	private final long periodMillis;
	private long nextRollover;

	public PeriodRollingFileAppander(String dir, String datePattern,
			String baseName, String suffix, long period) {
		super();
		this.dir = dir;
		this.baseName = baseName;
		this.suffix = suffix;
		this.dateFormat = new SimpleDateFormat(datePattern);
		this.periodMillis = period * 60 * 1000;
	}

	/**
	 * Called under the appender's lock, so the file is switched by one thread at a time.
	 */
	@Override
	public void append(LoggingEvent event) {
		long now = event.getTimeStamp();
		if (now >= nextRollover) {
			long local = now + TimeZone.getDefault().getOffset(now);
			long start = now - local % periodMillis;
			nextRollover = start + periodMillis;
			String name = baseName + dateFormat.format(new Date(start)) + suffix;
			try {
				setFile(new File(dir, name).getPath(), true, bufferedIO, bufferSize);
			} catch (IOException e) {
				errorHandler.error("cannot open " + name, e, ErrorCode.FILE_OPEN_FAILURE);
			}
		}
		super.append(event);
	}
}
