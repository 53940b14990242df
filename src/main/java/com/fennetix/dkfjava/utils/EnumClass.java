/*
 * Groups the enums whose int values are handed to the native layer. In each enum the values start
 * at 0 and rise by one in declaration order, and getValue returns the constant's value.
 */
package com.fennetix.dkfjava.utils;

/**
 * Description:所有的枚举类型
 */
public class EnumClass {

    //主要是用于和底层交互 KPP_DH_ALG_TYPE、KPP_EC_CURVE 相关枚举

    /**
     * 密钥协商的类型
     */
    public enum DHAlgType {
        ALG_DH(0), ALG_ECDH(1);
        public int value = 0;

        DHAlgType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * ec曲线所用的枚举类型
     */
    public enum EcCurve {
        N_192(0), N_256(1), N_384(2), N_521(3);

        public int value = 0;

        EcCurve(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 汽车共享类型
     */
    public enum kpp_dkf_vid_type {
        KPP_DKF_OWNER(0), KPP_DKF_SHARED(1);
        public int value = 0;

        kpp_dkf_vid_type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
