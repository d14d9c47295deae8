/*
 * Turns an outgoing SOAP fault into a structured fault detail during the CXF marshal phase. It
 * takes the Fault stored in the message and picks the exception to report, going at most two
 * levels down its cause chain. FaultMapper converts that exception into a BaseFault, which is
 * marshalled with a shared, lazily created JAXBContext into a DOM element and set as the fault's
 * detail. Exceptions other than BusinessException are also logged as errors. Any failure while
 * building the detail is only logged, so the fault is still sent, just without the new detail.
 */
package ru.telralor.emias.errors.application;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.telralor.emias.errors.domain.BusinessException;
import ru.telralor.emias.system.v1.faults.BaseFault;
import ru.telralor.emias.system.v1.faults.ObjectFactory;
import ru.telralor.emias.system.v1.usercontext.UserContext;

/**
 * Обработка исключений при отправке ответа
 */
public class FaultInterceptor extends AbstractSoapInterceptor {
	
	private static final Logger LOG = LoggerFactory.getLogger(FaultInterceptor.class);
	
	private final FaultMapper mapper;
	
	public FaultInterceptor(FaultMapper mapper) {
		super(Phase.MARSHAL);
		this.mapper = mapper;
	}
	
	/**
	 * Volatile is needed for the double-checked locking in getJAXBContext, so other threads see
	 * only a fully built context.
	 */
	private static volatile JAXBContext context = null;

	public static JAXBContext getJAXBContext() throws JAXBException {
		if (context == null) {
			synchronized (FaultInterceptor.class) {
				if (context == null) {
					List<String> packages = new ArrayList<String>();
					packages.add(BaseFault.class.getPackage().getName());
					packages.add(UserContext.class.getPackage().getName());
					// Both packages are needed because a security fault embeds a UserContext. JAXB
					// takes several packages as one path separated by colons.
					context = JAXBContext.newInstance(String.join(":", packages));
				}
			}
		}
		return context;
	}

	public void handleMessage(SoapMessage soapMessage) throws Fault {
		Fault fault = (Fault) soapMessage.getContent(Exception.class);

		try {
			Marshaller marshaller = getJAXBContext().createMarshaller();
			// Only one level is unwrapped: a fault wrapping A wrapping B maps B, but deeper
			// nesting is not followed. A fault without a cause is mapped itself.
			Throwable cause = fault.getCause() != null ? fault.getCause() : fault;
			// разворачиваем вложенное исключение, если оно есть
			if (cause.getCause() != null) {
				cause = cause.getCause();
			}
							
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			BaseFault baseFault = mapper.map(cause);
			ObjectFactory of = new ObjectFactory();			
			
			JAXBElement<BaseFault> root = of.createFault(baseFault);
			
			Document document = factory.newDocumentBuilder().newDocument();			
			// Marshalling into an empty document makes the fault element that document's root,
			// which getElement then reads.
			marshaller.marshal(root, document);
			
			Element element = getElement(factory, document);		 
			// The detail set here is the temp wrapper element, with the fault element as its only
			// child, not the fault element itself.
			fault.setDetail(element);
			
			// Business exceptions go to the client in the detail but are not written to the error
			// log; all other causes are logged with their stack trace.
			if (!(cause instanceof BusinessException)) {
				LOG.error("Exception", cause);
			}						
		} catch (Exception e) {
			// Errors from mapping, marshalling or DOM building end here, and the fault keeps
			// whatever detail it already had.
			LOG.error("Exception", e);
		}
	}
	
	// Оборачиваем элемент ошибки во временный корневой элемент temp
	private static Element getElement(DocumentBuilderFactory factory, Document document) throws ParserConfigurationException {
		
		Document docWithChild = factory.newDocumentBuilder().newDocument();
		docWithChild.appendChild(docWithChild.createElement("temp"));
		// A node belongs to the document that created it, so the fault subtree is deep-copied into
		// the new document before it can be appended.
		Node importedNode = docWithChild.importNode(document.getDocumentElement(), true);		
		docWithChild.getDocumentElement().appendChild(importedNode);  
				
		return docWithChild.getDocumentElement();
	}	

}
