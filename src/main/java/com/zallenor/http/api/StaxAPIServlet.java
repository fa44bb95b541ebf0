/*
 * Streaming version of the XML API servlet. init reads the encrypt flag and the cache settings
 * once. service chooses plain or encrypted streams. doProcess reads the request with a StAX event
 * reader into a StaxRequestModel and writes the StaxResponseModel as XML. In encrypted mode the
 * request is decoded and decrypted in memory, and the response is buffered, then encrypted and
 * Base64-encoded. With caching on, a KeyedRequestModel is answered from a repository of serialized
 * responses. Every failure becomes an APIException, which is stored on the request and answered
 * through sendError.
 */
package com.zallenor.http.api;

import com.zallenor.utils.ByteUtils;
import com.zallenor.utils.StringUtils;
import com.zallenor.utils.cache.CacheRepository;
import com.zallenor.utils.cache.CacheRepositoryManager;
import com.zallenor.utils.codec.Base64;
import com.zallenor.utils.crypto.AESCipher;
import com.zallenor.utils.crypto.CryptoException;
import com.zallenor.utils.xml.StaxUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

public abstract class StaxAPIServlet extends HttpServlet {
	private static final Logger log = Logger.getLogger(StaxAPIServlet.class);

	/**
	 * Fixed at init from the context parameter "<servlet name>.encrypt". APIServlet, by contrast,
	 * reads its flag on every request.
	 */
	protected boolean encrypt;
	/**
	 * Comes from this servlet's own init parameter "cache.enable". When it is true, doProcess uses
	 * repos without a null check.
	 */
	protected boolean cache;

	protected CacheRepository<Object, String> repos;

	/**
	 * Built the same way as APIServlet's cipher, from the same system property. It is null when
	 * the property is unset.
	 */
	protected static AESCipher cipher;

	static {
		try {
			String key = System.getProperty(APIServlet.KEY_PROPERTY);
			cipher = key == null ? null : AESCipher.getInstance(key.getBytes());
		} catch (CryptoException e) {
			log.fatal("FAILED to initialize cipher", e);
			throw new RuntimeException(e);
		}
	}

	public StaxAPIServlet() {
		super();
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ServletContext ctx = config.getServletContext();
		String servletName = config.getServletName();
		String strEncrypt = ctx.getInitParameter(servletName + ".encrypt");
		String strCache = config.getInitParameter("cache.enable");
		// A missing parameter falls back to false and turns the feature off.
		encrypt = StringUtils.toBoolean(strEncrypt, false);
		cache = StringUtils.toBoolean(strCache, false);

		log.info(servletName + " encrypt:" + encrypt + " cache:" + cache);

		if (cache) {
			String reponame = config.getInitParameter("cache.repository.name");
			// Looked up only when caching is on. Otherwise repos stays null.
			repos = CacheRepositoryManager.getRepository(reponame);
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse rsp)
			throws IOException {
		try {
			if (encrypt) {
				byte[] encBytes = ByteUtils.readBytes(req.getInputStream());
				byte[] clrBytes = cipher.decrypt(Base64.decodeFast(encBytes));
				ByteArrayInputStream in = new ByteArrayInputStream(clrBytes);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				doProcess(req, rsp, in, out);
				// Encryption starts only after doProcess has filled the buffer, so if doProcess
				// fails, nothing has been sent yet and sendError writes the whole response.
				byte[] b64Bytes = Base64.encodeToByte(cipher.encrypt(out
						.toByteArray()));
				rsp.getOutputStream().write(b64Bytes);
				rsp.getOutputStream().flush();
				rsp.getOutputStream().close();
			} else {
				doProcess(req, rsp, req.getInputStream(), rsp.getOutputStream());
				rsp.getOutputStream().flush();
				rsp.getOutputStream().close();
			}
		} catch (XMLStreamException e) {
			APIException apie = new APIException(
					APIException.XMLCONTENT_ERROR, e);
			req.setAttribute(APIException.KEY_APIEXCEPTION, apie);
			sendError(rsp, getAPIRootElementName(), apie);
		} catch (CryptoException e) {
			APIException apie = new APIException(APIException.ENCRYPTION_ERROR,
					e);
			req.setAttribute(APIException.KEY_APIEXCEPTION, apie);
			sendError(rsp, getAPIRootElementName(), apie);
		} catch (APIException e) {
			req.setAttribute(APIException.KEY_APIEXCEPTION, e);
			sendError(rsp, getAPIRootElementName(), e);
		} catch (Exception e) {
			APIException apie = new APIException(APIException.GENERAL_ERROR, e);
			req.setAttribute(APIException.KEY_APIEXCEPTION, apie);
			sendError(rsp, getAPIRootElementName(), apie);
		}
	}

	protected void sendError(HttpServletResponse rsp, String rootName,
			APIException apie) {
		try {
			// -999 is APIException's unset code. For example, an APIException thrown with only a
			// message is reported as 999.
			if (apie.getErrorCode() == -999) {
				apie.setErrorCode(APIException.GENERAL_ERROR);
			}
			log.warn("error code:" + apie.getErrorCode(), apie);
			ByteArrayOutputStream out = null;
			XMLStreamWriter xmlsw;
			// In encrypted mode the error XML is buffered so it can be encrypted as one block,
			// like a normal response.
			if (encrypt) {
				out = new ByteArrayOutputStream();
				xmlsw = StaxUtils.createXMLStreamWriter(out);
			} else {
				xmlsw = StaxUtils.createXMLStreamWriter(rsp.getOutputStream());
			}

			xmlsw.writeStartDocument();
			// Unlike APIServlet's error document, this one carries only the status element and no
			// time element.
			xmlsw.writeStartElement(getAPIRootElementName());

			xmlsw.writeStartElement("status");
			xmlsw.writeCharacters(String.valueOf(apie.getErrorCode()));
			xmlsw.writeEndElement();
			xmlsw.writeEndElement();
			xmlsw.writeEndDocument();
			xmlsw.flush();
			xmlsw.close();

			if (encrypt && out != null) {
				byte[] b64Bytes = Base64.encodeToByte(cipher.encrypt(out
						.toByteArray()));
				ByteUtils.saveBytes(b64Bytes, rsp.getOutputStream());
			}
			rsp.getOutputStream().flush();
			rsp.getOutputStream().close();
		} catch (Exception e) {
			// Failures while sending the error are only logged, and service returns normally.
			log.error("exception on sendError().", e);
		}
	}

	protected abstract StaxRequestModel newRequestModel() throws APIException;

	protected abstract StaxResponseModel processRequest(
			HttpRequestWrapper reqWrapper, HttpResponseWrapper rspWrapper,
			StaxRequestModel apireq) throws APIException;

	protected abstract String getAPIRootElementName();

	protected void doProcess(HttpServletRequest req, HttpServletResponse rsp,
			InputStream in, OutputStream out) throws APIException,
			XMLStreamException, IOException {

		// Both directions use UTF-8, whatever encoding the request declares.
		InputStreamReader reader = new InputStreamReader(in, "utf-8");
		OutputStreamWriter writer = new OutputStreamWriter(out, "utf-8");

		HttpRequestWrapper reqWrapper = new HttpRequestWrapper(req);
		HttpResponseWrapper rspWrapper = new HttpResponseWrapper(rsp);
		XMLEventReader xmler = StaxUtils.createXMLEventReader(reader);

		StaxRequestModel apireq = newRequestModel();
		// The model consumes the event stream before processing. In cached mode the key is then
		// taken from the parsed model.
		apireq.readXMLEvent(xmler);

		// Caching applies only to models that implement KeyedRequestModel. Every other model
		// always goes to processRequest.
		if (cache && apireq instanceof KeyedRequestModel) {
			KeyedRequestModel keyreq = (KeyedRequestModel) apireq;
			Object key = keyreq.getKey(reqWrapper);

			// This local String shadows the boolean field. It holds serialized response XML, or
			// null on a miss.
			String cache = repos.getCache(key);
			if (cache == null) {
				log.debug("cache not found with key:" + key);
				// On a miss, the response is first serialized to a string so the same text can be
				// stored and sent. processRequest runs only in this branch.
				StringWriter sw = new StringWriter();
				XMLStreamWriter tempxmlsw = StaxUtils.createXMLStreamWriter(sw);
				StaxResponseModel apirsp = processRequest(reqWrapper,
						rspWrapper, apireq);
				apirsp.writeXMLStream(tempxmlsw);
				tempxmlsw.flush();
				tempxmlsw.close();
				cache = sw.toString();
				repos.putCache(key, cache);
			} else {
				// On a hit, processRequest is skipped, and the key and model are exposed as
				// request attributes instead.
				req.setAttribute("com.zallenor.api.cache.key", key);
				req.setAttribute("com.zallenor.api.cache.reqmodel", keyreq);
			}
			// A hit sends exactly the text stored on the first miss for that key, whichever
			// request produced it.
			writer.write(cache);
			writer.flush();
			writer.close();
		} else {

			// Without caching, the response streams directly to the output, or to the encryption
			// buffer, with no intermediate string.
			XMLStreamWriter xmlsw = StaxUtils.createXMLStreamWriter(writer);
			StaxResponseModel apirsp = processRequest(reqWrapper, rspWrapper,
					apireq);
			apirsp.writeXMLStream(xmlsw);
			xmlsw.flush();
			xmlsw.close();
		}
	}

}
