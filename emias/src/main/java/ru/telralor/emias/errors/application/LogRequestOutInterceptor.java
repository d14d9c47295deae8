/*
 * Logs the failed request together with the fault sent back. handleMessage swaps the outgoing
 * stream for a caching stream and registers a callback on it. When the stream closes, the callback
 * writes one SEVERE entry holding the exception, the request read back from the exchange's inbound
 * SOAPMessage, and the cached fault bytes. Errors are only logged, so the response is still sent.
 */
package ru.telralor.emias.errors.application;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.SOAPMessage;

import org.apache.cxf.common.logging.LogUtils;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.io.CacheAndWriteOutputStream;
import org.apache.cxf.io.CachedOutputStream;
import org.apache.cxf.io.CachedOutputStreamCallback;
import org.apache.cxf.message.Message;

/**
 * Логирование xml запроса при выбросе исключения.
 */
public class LogRequestOutInterceptor extends LoggingOutInterceptor {
	private static final Logger LOG = LogUtils.getLogger(LogRequestOutInterceptor.class);
		
	@Override
	public void handleMessage(Message message) throws Fault {
		try {
			// CacheAndWriteOutputStream passes bytes on to the original stream while keeping a
			// copy for the callback.
			CacheAndWriteOutputStream newOut = new CacheAndWriteOutputStream(message.getContent(OutputStream.class));
	        message.setContent(OutputStream.class, newOut);
	        newOut.registerCallback(new LoggingCallback(message));	
		}
		catch (Exception e) {
			LOG.log(Level.SEVERE, e.toString());
		}
	}
	
	private class LoggingCallback implements CachedOutputStreamCallback {

		private final Message message;
		private final int lim;

		LoggingCallback(Message msg) {
			this.message = msg;
	        // A limit of -1 means no limit and is stored as Integer.MAX_VALUE.
	        lim = (LogRequestOutInterceptor.this.limit == -1) ? Integer.MAX_VALUE : LogRequestOutInterceptor.this.limit;
		}

		public void onClose(CachedOutputStream cos) {
			StringBuilder logMessageBuilder = new StringBuilder();
			ByteArrayOutputStream reqByteArrOutStream = new ByteArrayOutputStream();
			ByteArrayOutputStream faultByteArrOutStream = new ByteArrayOutputStream();
			// The request is not taken from the outgoing message but from the inbound message of
			// the same exchange.
			SOAPMessage soapMessage = this.message.getExchange().getInMessage().getContent(SOAPMessage.class);

			try 
			{
				logMessageBuilder.append("\n\nFault: ");
				logMessageBuilder.append(this.message.getContent(Exception.class).toString());
				logMessageBuilder.append("\nRequest message:\n");
				soapMessage.writeTo(reqByteArrOutStream);
				logMessageBuilder.append(reqByteArrOutStream.toString("UTF-8"));
				logMessageBuilder.append("\nFault message:\n");
				// The cached fault bytes are decoded as UTF-8, like the request, so other
				// encodings would be garbled in the log.
				cos.writeCacheTo(faultByteArrOutStream);
				logMessageBuilder.append(faultByteArrOutStream.toString("UTF-8"));
				LOG.log(Level.SEVERE, logMessageBuilder.toString());
			} 
			catch (Exception e) {
				LOG.log(Level.SEVERE, e.toString());
			}
		}
		
		
		/**
		 * Nothing is logged on flush; the full message is logged only once, when the stream
		 * closes.
		 */
		public void onFlush(CachedOutputStream os) {
		}
	}
	
	
	
}
