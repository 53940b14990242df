/*
 * Wraps each native TEE client call in a static method that passes its arguments straight through
 * and turns a nonzero status into an exception through ErrorToException. A zero status is success
 * and is also returned to the caller. The origin picks the exception family: 4 gives TaException,
 * any other value gives a TeeFrameworkException type chosen by status. OpenSession and
 * InvokeCommand read the origin that the native call wrote into a ReturnOrigin, while
 * InitializeContext and TUIInitialize always pass origin 1. The static block loads the native
 * library on first use of the class.
 */
package com.fennetix.teec;

/**
 * TEE client API entry points, backed by the native library, plus the TEEC_LoginMethod constants
 */
public class TEECAPI {
	/**
	 * Login method codes for the connectionMethod argument of OpenSession; they are passed to
	 * native code unchanged.
	 */
	public static final int TEEC_LOGIN_PUBLIC            = 0x0;
	public static final int TEEC_LOGIN_USER              = 0x1;
	public static final int TEEC_LOGIN_GROUP             = 0x2;
	public static final int TEEC_LOGIN_APPLICATION       = 0x4;
	public static final int TEEC_LOGIN_USER_APPLICATION  = 0x5;
	public static final int TEEC_LOGIN_GROUP_APPLICATION = 0x6;
	
	static {
		System.loadLibrary("tveec_jni");
	}
	
	///////////////Definition of the function//////////////////
	
	//////////////////InitializeContext/////////////////////////
	private static native int TEEC_InitializeContext_native(String name, Context context);
	public static int InitializeContext(String name, Context context) throws TeeException {
		int ret;
        ret = TEEC_InitializeContext_native(name,context);
        // With origin fixed at 1, ErrorToException never throws TaException here; the empty catch
        // only satisfies its checked declaration.
        try {
        	// origin 1: error reported by the client API
        	ErrorToException(ret,1,"TEEC_InitializeContext");
        } catch(TeeException e) {
        	throw e;
        } catch(TaException e) {
        }
        // Reached only when ret is 0, since ErrorToException throws on every other value.
        return ret;
    }
	
	//////////////////FinalizeContext///////////////////////////
	private static native void TEEC_FinalizeContext_native(Context context);
	public static void FinalizeContext(Context context){
        // The native call returns nothing, so no failure can be reported to Java here.
        TEEC_FinalizeContext_native(context);
    }
	
	////////////////////OpenSession////////////////////////////
	private static native int TEEC_OpenSession_native(Context icontext, Session isession, UUID destination,
                                      int connectionMethod, int connectionData, Operation operation,
                                      ReturnOrigin returnOrigin);
	
	public static int OpenSession(Context icontext, Session isession, UUID destination,
                                      int connectionMethod, int connectionData,
                                      Operation operation, ReturnOrigin returnOrigin) throws TeeException, TaException {
		// A fresh ReturnOrigin is made when null is passed so the native call has an object to
		// write into and getOrigin below has one to read; the caller then cannot see the origin.
		if(returnOrigin==null) {
			returnOrigin=new ReturnOrigin();
		}
		int ret;
        ret = TEEC_OpenSession_native(icontext,isession,destination,connectionMethod,connectionData,operation,returnOrigin);
        try {
        	// The origin is read only after the native call has filled it in, and it decides
        	// between TaException and a framework exception.
        	ErrorToException(ret,returnOrigin.getOrigin(),"TEEC_OpenSession");
        } catch(TeeException e) {
        	throw e;
        } catch(TaException e) {
        	throw e;
        }

        // Only a zero status reaches this return.
        return ret;
    }
	
	////////////////////CloseSession/////////////////////////////
	private static native void TEEC_CloseSession_native(Session session);
	public static void CloseSession(Session isession){
        TEEC_CloseSession_native(isession);
    }
	
	////////////////InvokeCommand///////////////////////////////
	private static native int TEEC_InvokeCommand_native(Session isession, int commandId, Operation operation,
                                        ReturnOrigin returnOrigin);
	public static int InvokeCommand(Session isession, int commandId, Operation operation,
                                        ReturnOrigin returnOrigin) throws TeeException, TaException{
		// As in OpenSession, a local ReturnOrigin stands in for null so getOrigin below always has
		// an object.
		if(returnOrigin==null) {
			returnOrigin=new ReturnOrigin();
		}
		int ret;
        ret = TEEC_InvokeCommand_native(isession,commandId,operation,returnOrigin);
        try {
        	ErrorToException(ret,returnOrigin.getOrigin(),"TEEC_InvokeCommand");
        } catch(TeeException e) {
        	throw e;
        } catch(TaException e) {
        	throw e;
        }
        return ret;
    }

	//////////////////TUIInitialize//////////////////////////////
	private static native int TEEC_TUIInitialize_native(Session isession, Operation operation);
	/**
	 * Unlike InvokeCommand, no return origin is collected, so origin 1 is passed and a TaException
	 * cannot arise.
	 */
	public static int TUIInitialize(Session isession, Operation operation) throws TeeException, TaException {
		int ret;
		ret = TEEC_TUIInitialize_native(isession, operation);
		try {
			// origin 1: error reported by the client API
			ErrorToException(ret,1,"TEEC_TUIInitialize");
		} catch(TeeException e) {
			throw e;
        } catch(TaException e) {
        	throw e;
        }
		return ret;
	}

	////////////////TUIFinalize////////////////////////////////
	private static native void TEEC_TUIFinalize_native(Session isession);
	public static void TUIFinalize(Session isession) {
		// Returns nothing, so no failure can be reported to Java here.
		TEEC_TUIFinalize_native(isession);
	}

	////////////////////ErrorHandling////////////////////////////
	public static void ErrorToException(int errorCode,int origin,String funcname) throws TaException,TeeException{
	// Zero is the only status that returns normally; every other path below throws.
	if(errorCode==0) {
		return;
	}

	// origin 4: the error was raised by the trusted application
	if(origin==4) {
		// A status raised by the trusted application keeps its raw code in the TaException
		// whatever its value, so codes the switch would map are not mapped for origin 4.
		throw new TaException(funcname,errorCode);
	}
	else {
		// Handled before the switch with the same effect as a case: this status maps to the
		// TARGET_DEAD type with the same name and origin.
		if (errorCode == 0xFFFF3024) {
			throw new TeeFrameworkException$TEEC_ERROR_TARGET_DEAD(funcname, origin);
		}
		// Maps the codes 0xFFFF0000 to 0xFFFF0011 to one exception type each, passing the function
		// name and origin along.
		switch (errorCode) {
			case 0xFFFF0000:
				throw new TeeFrameworkException$TEEC_ERROR_GENERIC(funcname,origin);
			case 0xFFFF0001:
				throw new TeeFrameworkException$TEEC_ERROR_ACCESS_DENIED(funcname,origin);
			case 0xFFFF0002:
				throw new TeeFrameworkException$TEEC_ERROR_CANCEL(funcname,origin);
			case 0xFFFF0003:
				throw new TeeFrameworkException$TEEC_ERROR_ACCESS_CONFLICT(funcname,origin);
			case 0xFFFF0004:
				throw new TeeFrameworkException$TEEC_ERROR_EXCESS_DATA(funcname,origin);
			case 0xFFFF0005:
				throw new TeeFrameworkException$TEEC_ERROR_BAD_FORMAT(funcname,origin);
			case 0xFFFF0006:
				throw new TeeFrameworkException$TEEC_ERROR_BAD_PARAMETERS(funcname,origin);
			case 0xFFFF0007:
				throw new TeeFrameworkException$TEEC_ERROR_BAD_STATE(funcname,origin);
			case 0xFFFF0008:
				throw new TeeFrameworkException$TEEC_ERROR_ITEM_NOT_FOUND(funcname,origin);
			case 0xFFFF0009:
				throw new TeeFrameworkException$TEEC_ERROR_NOT_IMPLEMENTED(funcname,origin);
			case 0xFFFF000A:
				throw new TeeFrameworkException$TEEC_ERROR_NOT_SUPPORTED(funcname,origin);
			case 0xFFFF000B:
				throw new TeeFrameworkException$TEEC_ERROR_NO_DATA(funcname,origin);
			case 0xFFFF000C:
				throw new TeeFrameworkException$TEEC_ERROR_OUT_OF_MEMORY(funcname,origin);
			case 0xFFFF000D:
				throw new TeeFrameworkException$TEEC_ERROR_BUSY(funcname,origin);
			case 0xFFFF000E:
				throw new TeeFrameworkException$TEEC_ERROR_COMMUNICATION(funcname,origin);
			case 0xFFFF000F:
				throw new TeeFrameworkException$TEEC_ERROR_SECURITY(funcname,origin);
			case 0xFFFF0010:
				throw new TeeFrameworkException$TEEC_ERROR_SHORT_BUFFER(funcname,origin);
			case 0xFFFF0011:
				throw new TeeFrameworkException$TEEC_ERROR_EXTERNAL_CANCEL(funcname,origin);
			default:
				// Any other nonzero status from outside the trusted application becomes the
				// general TeeFrameworkException.
				throw new TeeFrameworkException(funcname,origin);
		}
		
	}

}
}
