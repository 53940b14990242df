/*
 * Turns each TEEC_ERROR_* failure into its own exception class, so callers can tell the codes
 * apart by type. Every subclass only forwards func and origin, so OpenSession with origin 3 reads
 * "OpenSession failed with origin 3", and the code itself is known only from the class. The
 * subclasses are package-private and sit in this one source file, so code outside
 * com.fennetix.teec can catch them only as TeeFrameworkException or TeeException.
 */
package com.fennetix.teec;

/**
 * A TEEC_ERROR_* code from the TEE framework. Each code has its own class, named
 * TeeFrameworkException$TEEC_ERROR_NAME as TEECAPI throws them; they are declared below.
 */
public class TeeFrameworkException extends TeeException {
    /**
     * Package-private, so only com.fennetix.teec can create these; the origin goes into the
     * message as a plain decimal int.
     */
    TeeFrameworkException(String func, int origin) {
        super(func + " failed with origin " + origin);
    }
}

/**
 * The $ is an ordinary identifier character here: these are top-level classes, not classes nested
 * in TeeFrameworkException, and they are named in full, $ included.
 */
class TeeFrameworkException$TEEC_ERROR_TARGET_DEAD extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_TARGET_DEAD(String func, int origin) {
        super(func, origin);
    }
}

/**
 * Counterpart of TeeErrorCode.TEEC_ERROR_GENERIC; the two are linked by name only, and no code
 * value is stored here.
 */
class TeeFrameworkException$TEEC_ERROR_GENERIC extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_GENERIC(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_ACCESS_DENIED extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_ACCESS_DENIED(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_CANCEL extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_CANCEL(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_ACCESS_CONFLICT extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_ACCESS_CONFLICT(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_EXCESS_DATA extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_EXCESS_DATA(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_BAD_FORMAT extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_BAD_FORMAT(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_BAD_PARAMETERS extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_BAD_PARAMETERS(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_BAD_STATE extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_BAD_STATE(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_ITEM_NOT_FOUND extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_ITEM_NOT_FOUND(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_NOT_IMPLEMENTED extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_NOT_IMPLEMENTED(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_NOT_SUPPORTED extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_NOT_SUPPORTED(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_NO_DATA extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_NO_DATA(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_OUT_OF_MEMORY extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_OUT_OF_MEMORY(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_BUSY extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_BUSY(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_COMMUNICATION extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_COMMUNICATION(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_SECURITY extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_SECURITY(String func, int origin) {
        super(func, origin);
    }
}

/**
 * Like each sibling, it can be caught on its own to handle one code while other
 * TeeFrameworkException types go on to a broader handler.
 */
class TeeFrameworkException$TEEC_ERROR_SHORT_BUFFER extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_SHORT_BUFFER(String func, int origin) {
        super(func, origin);
    }
}

class TeeFrameworkException$TEEC_ERROR_EXTERNAL_CANCEL extends TeeFrameworkException {
    TeeFrameworkException$TEEC_ERROR_EXTERNAL_CANCEL(String func, int origin) {
        super(func, origin);
    }
}
