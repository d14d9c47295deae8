/*
 * Converts domain exceptions into the JAXB fault types that FaultInterceptor marshals. The
 * Throwable entry point picks a branch by exception class: business, two kinds of security, and
 * any other exception as unexpected. Each branch builds its fault through smaller overloads for
 * messages, parameters, user context and stack frames. Security faults also carry the current user
 * context from UserContextService, and unexpected faults carry the product version and a trimmed
 * stack trace. Every overload returns null for a null argument.
 */
package ru.telralor.emias.errors.application;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ru.telralor.emias.errors.domain.BusinessException;
import ru.telralor.emias.errors.domain.ErrorMessageParameter;
import ru.telralor.emias.errors.domain.ErrorMessageType;
import ru.telralor.emias.errors.domain.Message;
import ru.telralor.emias.errors.domain.OtherSecurityException;
import ru.telralor.emias.errors.domain.UnauthorizedException;
import ru.telralor.emias.system.v1.faults.BaseFault;
import ru.telralor.emias.system.v1.faults.BusinessFault;
import ru.telralor.emias.system.v1.faults.ErrorMessage;
import ru.telralor.emias.system.v1.faults.ErrorMessageCollection;
import ru.telralor.emias.system.v1.faults.ErrorMessageTypes;
import ru.telralor.emias.system.v1.faults.FaultTypes;
import ru.telralor.emias.system.v1.faults.KeyValuePair;
import ru.telralor.emias.system.v1.faults.SecurityExceptionTypes;
import ru.telralor.emias.system.v1.faults.SecurityFault;
import ru.telralor.emias.system.v1.faults.UnauthorizedRequestSecurityException;
import ru.telralor.emias.system.v1.faults.UnexpectedFault;
import ru.telralor.emias.system.v1.usercontext.UserContext;
import ru.telralor.emias.usercontext.UserContextService;

public class FaultMapper {
		
	private UserContextService userContextService ; 
	private ProductVersionService productVersionService;
	
	public FaultMapper(UserContextService userContextService, ProductVersionService productVersionService) {
		this.userContextService = userContextService;
		this.productVersionService = productVersionService;
	}
	
	//количество строк стак-трейса
	private int stackTraceRecordsCount = 10;

	/**
	 * Sets how many frames unexpected faults carry. Zero gives an empty StackTrace element, and a
	 * negative value makes Stream.limit throw when an unexpected fault is mapped.
	 */
	public void setStackTraceRecordsCount(int value) {
		stackTraceRecordsCount = value;
	}
	

	/**
	 * The casts make Java pick the specific overload. Exceptions that match none of the three
	 * domain classes become UnexpectedFault.
	 */
	public BaseFault map(Throwable cause) {
		if (cause instanceof BusinessException) {
			return map((BusinessException) cause);
		} else if (cause instanceof OtherSecurityException) {
			return map((OtherSecurityException) cause);
		} else if (cause instanceof UnauthorizedException) {
			return map((UnauthorizedException) cause);	
		} else {
			return map((Exception) cause);
		}
	}

	
	protected BusinessFault map(BusinessException obj) {
		if (obj == null) {
			return null;
		}
		
		BusinessFault result = new BusinessFault();
		result.setType(FaultTypes.BUSINESS);
		
		if (obj.getMessages() != null) {
			// hasErrors is the inverse of isSuccess. If getMessages() is null, neither hasErrors
			// nor messages is set.
			result.setHasErrors(!obj.getMessages().isSuccess());
			result.setMessages(new ErrorMessageCollection());		
			// Each entry is converted by the map overload that matches its type, and the list
			// keeps its original order.
			result.getMessages().getMessage().addAll(
					obj.getMessages().getMessages().stream().map(m -> this.map(m)).collect(Collectors.toList()));			
		}
		return result;
	}
	
	protected SecurityFault map(OtherSecurityException obj) {
		if (obj == null) {
			return null;
		}
		
		SecurityFault result = new SecurityFault();
		result.setType(FaultTypes.SECURITY);
		// The context is read from UserContextService when the fault is mapped, not from the
		// exception.
		result.setUserContext(map(userContextService.getUserContext()));
		result.setOtherSecurityException(new ru.telralor.emias.system.v1.faults.OtherSecurityException());
		result.getOtherSecurityException().setType(SecurityExceptionTypes.OTHER_SECURITY_EXCEPTION);
		
		// Only the first message of the exception is reported. If the list is empty, the security
		// exception has no message.
		Message message = obj.getMessages().stream().findFirst().orElse(null);
		if (message != null) {
			result.getOtherSecurityException().setMessage(map(message));
		}
		
		return result;
	}
	
	protected ru.telralor.emias.system.v1.faults.Message map(Message obj) {
		if (obj == null) {
			return null;
		}
		
		ru.telralor.emias.system.v1.faults.Message result = new ru.telralor.emias.system.v1.faults.Message();
		result.setCode(obj.getCode());
		result.setMessage(obj.getMessage());		
		return result;
	}
	
	/**
	 * Builds a security fault that lists the rights the exception says were required, copied as
	 * they are into RequiredRights.
	 */
	protected SecurityFault map(UnauthorizedException obj) {
		if (obj == null) {
			return null;
		}
		
		SecurityFault result = new SecurityFault();
		result.setType(FaultTypes.SECURITY);
		result.setUserContext(map(userContextService.getUserContext()));
		result.setUnauthorizedRequestSecurityException(new UnauthorizedRequestSecurityException());
		result.getUnauthorizedRequestSecurityException().setType(SecurityExceptionTypes.UNAUTHORIZED_REQUEST_EXCEPTION);
		
		result.getUnauthorizedRequestSecurityException().setRequiredRights(new UnauthorizedRequestSecurityException.RequiredRights());
		result.getUnauthorizedRequestSecurityException().getRequiredRights().getUserRightId().addAll(obj.getUserRights());

		return result;
	}
	
	private UserContext map(ru.telralor.emias.usercontext.UserContext obj) {
		if (obj == null) {
			return null;
		}
		
		UserContext result = new UserContext();
		result.setSystemName(obj.getSystemName());
		result.setUserName(obj.getUserName());
		result.setUserRoleId(obj.getUserRoleId());
		result.setIsUserRoleSystemWide(obj.isUserRoleSystemWide());
		result.setJobExecutionId(obj.getJobExecutionId());
				
		List<Long> userRights = obj.getUserRights();		
		// The UserRights element is created only for a non-empty list, so a null or empty list
		// leaves it out rather than sending an empty element.
		if (userRights != null && userRights.size() > 0) {
			result.setUserRights(new UserContext.UserRights());	
			result.getUserRights().getUserRightId().addAll(userRights);
		}
		
		result.setHostIp(obj.getHostIp());
		result.setHostName(obj.getHostName());
		
		return result;
	}

	
	/**
	 * Recurses through child messages, so nested domain messages keep their nesting in the fault.
	 * Parameters are added only when the list is non-empty.
	 */
	protected ErrorMessage map(ru.telralor.emias.errors.domain.ErrorMessage obj) {
		if (obj == null) {
			return null;
		}
		
		ErrorMessage result = new ErrorMessage();
		result.setCode(obj.getCode());
		result.setType(map(obj.getType()));
		result.setMessage(obj.getFormattedMessage());
		
		if (obj.hasChildMessages()) {
			result.setMessages(new ErrorMessageCollection());
			result.getMessages().getMessage().addAll(obj.getChildMessages().getMessages().stream().map(id -> map(id)).collect(Collectors.toList()));
		}
		
		if (obj.getParameters() != null && obj.getParameters().size() > 0) {
			result.setParameters(new ErrorMessage.Parameters());
			result.getParameters().getParameter().addAll(obj.getParameters().stream().map(p -> map(p)).collect(Collectors.toList()));
		}
		
		return result;
	}
	
	protected ErrorMessageTypes map(ErrorMessageType type) {
		if (type == null) {
			return null;
		}
		
		// Converts by string value, so the domain enum and the fault enum must share the same
		// values for every constant.
		return ErrorMessageTypes.fromValue(type.value());
	}
	
	protected KeyValuePair map(ErrorMessageParameter obj) {
		if (obj == null) {
			return null;
		}
		
		KeyValuePair result = new KeyValuePair();
		// The parameter's code becomes the key of the pair.
		result.setKey(obj.getCode());
		result.setValue(obj.getValue());	

		return result;
	}
	
	protected UnexpectedFault map(Exception obj) {
		if (obj == null) {
			return null;
		}
		
		UnexpectedFault result = new UnexpectedFault();
		result.setType(FaultTypes.UNEXPECTED);
		// The version comes from ProductVersionService each time, so each unexpected fault reports
		// the version current at that moment.
		result.setVersion(productVersionService.getVersion());
			
		if (obj.getStackTrace() != null) {
			result.setStackTrace(new UnexpectedFault.StackTrace());
			
			// Keeps the innermost frames. With the default of 10 and a 40-frame trace, the top 10
			// frames are sent, starting from where the exception was thrown.
			result.getStackTrace().getStackTraceRecord().addAll(Stream.of(obj.getStackTrace()).limit(stackTraceRecordsCount).map(r -> map(r)).collect(Collectors.toList()));	
		}

		return result;
	}
	
	protected UnexpectedFault.StackTrace.StackTraceRecord map(StackTraceElement obj) {
		if (obj == null) {
			return null;
		}
		
		UnexpectedFault.StackTrace.StackTraceRecord result = new UnexpectedFault.StackTrace.StackTraceRecord();
		result.setDeclaringClass(obj.getClassName());
		result.setFileName(obj.getFileName());
		result.setMethodName(obj.getMethodName());
		// StackTraceElement reports a negative line number when it is unknown, and that value is
		// copied through unchanged.
		result.setLineNumber(obj.getLineNumber());

		return result;
	}
}
