/*
 * Base servlet for XML APIs. service parses the request body into a JDOM document, and the
 * subclass turns that document into a RequestModel and produces a ResponseModel. The servlet then
 * writes that model's document back. When the context init parameter "<servlet name>.encrypt" is
 * true, the body is Base64-decoded and AES-decrypted before parsing, and the response is
 * AES-encrypted and Base64-encoded. The shared cipher is built once, when the class loads. Any
 * failure is answered with a status document that holds an error code, not with an HTTP error
 * status.
 */
package com.zallenor.http.api;

import com.zallenor.utils.ByteUtils;
import com.zallenor.utils.codec.Base64;
import com.zallenor.utils.crypto.AESCipher;
import com.zallenor.utils.crypto.CryptoException;
import com.zallenor.utils.xml.JDomXmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.JDOMParseException;

public abstract class APIServlet extends HttpServlet {
	private static final Logger log = Logger.getLogger(APIServlet.class);

	/** The system property that holds the AES key of the encrypted mode; unset, that mode fails. */
	public static final String KEY_PROPERTY = "com.zallenor.http.api.key";

	/**
	 * This is null when the key property is unset, so encrypted mode then fails at its first
	 * decrypt or encrypt call.
	 */
	private static AESCipher cipher;

	static {
		try {
			String key = System.getProperty(KEY_PROPERTY);
			cipher = key == null ? null : AESCipher.getInstance(key.getBytes());
		} catch (CryptoException e) {
			log.fatal("FAILED to initialize cipher",e);
			// Rethrowing unchecked makes class initialization fail, so this servlet type cannot
			// load with a key the cipher rejects.
			throw new RuntimeException(e);
		}		
	}

	@Override
	public void service(HttpServletRequest req, HttpServletResponse rsp)
			throws IOException {

		String attrnm=getServletName()+".encrypt";
		// Read again on every request. A missing value, or anything other than "true" in any
		// letter case, means plain XML.
		boolean encrypt=Boolean.parseBoolean(getServletContext().getInitParameter(attrnm));
		String root = getAPIRootElementName();

		try {
			Document reqDoc = parseRequestDocument(req, encrypt);
			RequestModel apireq = getRequestModel(reqDoc);
			ResponseModel apirsp = processRequest(new HttpRequestWrapper(req),new HttpResponseWrapper(rsp),  apireq);
			sendResponseXML(apirsp.toDocument(), encrypt, rsp);
		} catch (APIException e) {
			// Only exceptions that wrap a cause are logged. A bare coded APIException is just
			// answered with its code.
			if(e.getCause()!=null){
				log.warn(root + " error:", e);
			}
			sendResponseXML(createErrorStatusDocument(root, e), encrypt, rsp);
		} catch (Exception e) {
			log.warn(root + " error:", e);
			// Every other failure, including parse and crypto errors, is reported as GENERAL_ERROR
			// (999).
			sendResponseXML(createErrorStatusDocument(root, new APIException(
					APIException.GENERAL_ERROR)), encrypt, rsp);
		}
	}

	protected boolean isEncrypt() {
		return false;
	}

	protected abstract String getAPIRootElementName();
	
	protected abstract ResponseModel processRequest(HttpRequestWrapper req,HttpResponseWrapper rsp,
			RequestModel apireq) throws APIException;
	
	protected abstract RequestModel getRequestModel(Document reqDoc)
			throws APIException;

	private static Document parseRequestDocument(HttpServletRequest req,
			boolean isEncrypt) throws JDOMException, CryptoException,
			IOException {
		Document document;
		if (isEncrypt) {
			byte[] encBytes = ByteUtils.readBytes(req.getInputStream());
			try {
				// Order matters: Base64-decode first, then decrypt, then parse. sendResponseXML
				// applies the same steps in reverse.
				byte[] clrBytes = cipher.decrypt(Base64.decodeFast(encBytes));
				document = JDomXmlUtil.readXML(new ByteArrayInputStream(clrBytes));				
			}catch (CryptoException e) {
				// Each failure logs the raw body and the User-Agent header, then rethrows to
				// service, which answers with GENERAL_ERROR.
				log.warn("praseRequestDocument() encBytes:"+new String(encBytes)+" User-Agent:"+req.getHeader("User-Agent"));
				throw e;
			}
			catch (JDOMParseException e) {
				log.warn("praseRequestDocument() encBytes:"+new String(encBytes)+" User-Agent:"+req.getHeader("User-Agent"));
				throw e;
			} catch (JDOMException e) {
				log.warn("praseRequestDocument() encBytes:"+new String(encBytes)+" User-Agent:"+req.getHeader("User-Agent"));
				throw e;
			}
		} else {
			document = JDomXmlUtil.readXML(req.getInputStream());
		}
		return document;
	}

	/**
	 * Builds <root><status>code</status><time>millis</time></root>. For example, code 2 gives
	 * status 2 and the current epoch milliseconds in time.
	 */
	private static Document createErrorStatusDocument(String rootName,
			APIException e) {
		Element root = new Element(rootName);
		Element child = new Element("status");
		root.addContent(child);
		child.addContent(String.valueOf(e.getErrorCode()));
		child = new Element("time");
		root.addContent(child);
		child.setText(String.valueOf(System.currentTimeMillis()));
		return new Document(root);
	}

	private static void sendResponseXML(Document doc, boolean isEncrypt,
			ServletResponse rsp) throws IOException {

		if (isEncrypt) {
			// The whole XML is buffered in memory because the cipher works on one complete byte
			// array.
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			JDomXmlUtil.writeXML(doc, out);

			try {
				byte[] encBytes = cipher.encrypt(out.toByteArray());
				byte[] b64Bytes = Base64.encodeToByte(encBytes);
				rsp.getOutputStream().write(b64Bytes);
				rsp.getOutputStream().flush();
				rsp.getOutputStream().close();
			} catch (CryptoException e) {
				// Wrapped to fit the IOException signature. On the normal path, service catches it
				// and tries to send the error document; on the error path it leaves service.
				throw new IOException(e);
			}

		} else {
			OutputStream out = rsp.getOutputStream();
			JDomXmlUtil.writeXML(doc, out);
			out.flush();
			// Closing the output stream ends the response body.
			out.close();
		}
	}
}
