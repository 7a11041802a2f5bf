/*
 * Wraps native calls that look up classes, fields and methods by integer class and member numbers,
 * not by java.lang.reflect objects, and that read and write field values, invoke methods and work
 * on arrays. A few Java helpers turn native results into readable forms. getFullMethodDescriptor
 * decodes the packed argument bytes from getMethodByteArray into a descriptor string, and
 * prim2char and prim2class map primitive codes to letters and classes. The static initializer
 * resolves the class numbers of four standard types through getClassNumber and fixes the constant
 * codes, so the natives must be usable when the class is first initialized.
 */
package com.dallelor.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Tools {
        /**
         * Class numbers of four standard types, resolved once in the static initializer through
         * getClassNumber.
         */
        public static final int cloneableClassNum;
        public static final int serializableClassNum;
        public static final int externalizableClassNum;
        public static final int stringClassNum;
        /**
         * Fixed tag codes assigned in the static initializer; nothing in this class derives or
         * checks them.
         */
        public static final int OBJ_TYPE_MGC;
        public static final int ARR_TYPE_MGC;
        public static final int REF_ARR_TYPE_MGC;
        public static final int PRIM_TYPE_MGC;
        /**
         * Single-bit flags 128, 64, 32 and 16, each half of the one before, so they can be
         * combined and tested with a mask without overlapping.
         */
        public static final int REFLECT_CLASS_FLAG;
        public static final int REFLECT_INTERFACE_FLAG;
        public static final int REFLECT_PRIM_ARRAY_FLAG;
        public static final int REFLECT_OBJ_ARRAY_FLAG;
        /**
         * Consecutive operation codes: the set codes are 0 to 4 and the get codes are 5 to 12.
         */
        public static final int ARRAY_SET_BYTE;
        public static final int ARRAY_SET_SHORT;
        public static final int ARRAY_SET_INT;
        public static final int ARRAY_SET_OBJECT;
        public static final int ARRAY_SET_LONG;
        public static final int ARRAY_GET_BYTE;
        public static final int ARRAY_GET_SHORT;
        public static final int ARRAY_GET_INT;
        public static final int ARRAY_GET_LONG;
        public static final int ARRAY_GET_TAG;
        public static final int ARRAY_GET_LENGTH;
        public static final int ARRAY_GET_CLASS_TYPE;
        public static final int ARRAY_GET_DIM;

        /**
         * Private so the class is never instantiated; every member is static.
         */
        private Tools() {
                super();
        }

        public static native int getMethodCount(int classNum);
        public static native int getFieldCount(int classNum);
        public static native String getClassNameFromNum(int classNum);
        public static native Class getStoredClass(int classNum);
        public static native int runInitializer(int classNum);
        public static native int getDaClassNumber(Object obj);
        public static native int getClassNumberFromClass(Class obj);
        public static native int getClassNumber(String className);

        public static native int getSuperclassNumber(int classNum);
        public static native int getAccessFlags(int classNum);

        public static native void setFieldValue(Object target, int classNum, int fieldNum, int value);
        public static native void setObjectFieldValue(Object target,int classNum,int fieldNum,Object value);
        public static native void setWideFieldValue(Object target,int classNum,int fieldNum,long value);
        public static native int getFieldValue(Object target, int classNum, int fieldNum);
        public static native Object getObjectFieldValue(Object target, int classNum, int fieldNum);
        public static native long getWideFieldValue(Object target, int classNum, int fieldNum);
        public static native String getFieldString(int classNum, int fieldNum);
        public static native int getFieldType(int classNum, int fieldNum);

        public static native int getModifiers0(int classNum, int memberNum);

        public static native String getMethodString(int classNum, int methodNum, int stringType);
        public static native int getMethodPrimitive(int classNum, int methodNum, int primitiveType);
        public static native byte[] getMethodByteArray(int classNum, int methodNum, int byteArrayType);

        public static native long invoke0(int classNum, int methodNumber, int[] iparams);

        public static native short findMethodByName(int classNum, String name);
        public static native int findMethodByName2(int classNum, String name);
        public static native short findFieldByName(int classNum, String fieldName);
        public static native short findFieldByName2(int classNum, String fieldName);

        public static native short findMethodByIndex(int methodIndex);

        public static native Field getFieldClass(int classNum, int fieldNum);

        public static native Method getMethodClass(int classNum,int methodNum);
        public static native Constructor getConstructorClass(int classNum, int methodNum);

        public static native long array_set(Object obj, int type, int index, int array_length, Object obj_tag, long valueless);

        public static native Object arrayNewInstance(Class clazz, int length);
        public static native Object arrayNewInstance2(Class clazz, int[] dims);


        public static native long obj2long(Object arr);
        public static native Object long2obj(long v);

        public static native Object allocateClass(Class clazz);

        public static native int getStackTrace(int[] buffer);

        public static native int[] getInterfacesNative(int classNum);
        public static native int inum2mnum(int classNum, int methodNum);
        public static native int strcmpM(String M_string, String testString);
        public static native int strcmpF(String F_string, String testString);

        public static native void markClassFindable(int classNum);
            public static native boolean isInterfaceAssignableFrom(int subClass, int interfaceClass);


        /**
         * Passing 0 as stringType selects the method name from getMethodString.
         */
        public static String getMethodName(int classNum, int methodNum){
            return getMethodString(classNum,methodNum,0);
        }


        /**
         * Builds a descriptor from the packed bytes returned for byteArrayType 1. A primitive
         * entry is one byte and a reference entry is three bytes, and the last entry is the return
         * type. For example, the bytes {0x87, 0x85} give "(I)B".
         */
        public static String getFullMethodDescriptor(int classNum, int methodNumber) {
            byte[] argHandles = getMethodByteArray(classNum, methodNumber,
                    1);
            StringBuilder ret = new StringBuilder();
            ret.append('(');
            char[] primRef = "VZCFDBSIJ".toCharArray();
            for (int i = 0; i < argHandles.length; i++) {
                // Bits 4 to 6 hold the array depth. For example, 0xA7 gives (0x20 >> 4) = 2 and,
                // being primitive with low nibble 7, yields "[[I".
                int dims = (argHandles[i] & 0x70) >> 4;
                // high bit marks a primitive type; otherwise two bytes of class number follow
                boolean isPrim = (argHandles[i] & 0x80)
                        == 0x80;

                // An entry is the return type when its end, 1 or 3 bytes on, reaches the array
                // length. The ')' is written before the dims loop so that the return type's '['
                // brackets come after it.
                if ((i + (isPrim?1:3)) == argHandles.length) {
                    ret.append(')');
                }

                for (; dims > 0; dims--) {
                    ret.append('[');
                }

                if (isPrim) {
                    // The low nibble indexes primRef, which uses the same order as prim2char, so 7
                    // gives 'I' and 8 gives 'J'.
                    ret.append(primRef[argHandles[i] & 0xF]);
                } else {
                    // The low byte comes first. For example, the bytes 0x34, 0x12 give class
                    // number 0x1234. The two ++i steps consume those bytes, so the loop's i++
                    // lands on the next entry.
                    int classHandle = ((argHandles[++i]&0xFF) |
                                       ((argHandles[++i] & 0xFF)<<8));
                    ret.append('L');
                    // Dots become slashes for the internal form, so java.lang.String is written as
                    // Ljava/lang/String;.
                    ret.append(Tools.getClassNameFromNum(classHandle).replace('.','/'));
                    ret.append(';');
                }

            }
            return ret.toString();
        }

        /**
         * Field names come straight from getFieldString and need no type selector.
         */
        public static String getFieldName(int classNum, int fieldNum){
            return getFieldString(classNum,fieldNum);
        }

        /**
         * Indexes 0 to 9 are valid; any other value throws ArrayIndexOutOfBoundsException.
         */
        public static char prim2char(int primitiveNumber){
            char[] data = {'V',//0 void
            'Z',//1 boolean
            'C',//2  char
            'F',//3  float
            'D',//4  double
            'B',//5  byte
            'S',//6  short
            'I',//7  int
            'J',//8  long
            'G'//9
            };
            return data[primitiveNumber];
        }

        /**
         * Covers only codes 0 to 8, so 9, which prim2char accepts, throws
         * ArrayIndexOutOfBoundsException here.
         */
        public static Class prim2class(int primitiveNumber){
            Class[] data = {void.class,//0 void
            boolean.class,//1 boolean
            char.class,//2  char
            float.class,//3  float
            double.class,//4  double
            byte.class,//5  byte
            short.class,//6  short
            int.class,//7  int
            long.class//8  long
            };
            return data[primitiveNumber];
        }

        public static native Class createClassClass(int supClassNum, int newClassNum,int constructors);
        
      static{
        // These lookups run during class initialization, so an exception from getClassNumber makes
        // Tools fail to initialize.
        cloneableClassNum=Tools.getClassNumber("java.lang.Cloneable");
        serializableClassNum=Tools.getClassNumber("java.io.Serializable");
        externalizableClassNum=Tools.getClassNumber("java.io.Externalizable");
        stringClassNum=Tools.getClassNumber("java.lang.String");

        PRIM_TYPE_MGC = 0x8B;
        OBJ_TYPE_MGC = 0x34;
        ARR_TYPE_MGC = 0xC9;
        REF_ARR_TYPE_MGC = 0xD5;

        // The three smaller flags are derived from the class flag by halving, so all four change
        // together if it changes.
        REFLECT_CLASS_FLAG=128;
        REFLECT_INTERFACE_FLAG=REFLECT_CLASS_FLAG/2;
        REFLECT_PRIM_ARRAY_FLAG=REFLECT_CLASS_FLAG/4;
        REFLECT_OBJ_ARRAY_FLAG=REFLECT_CLASS_FLAG/8;

        ARRAY_SET_BYTE=0;
        ARRAY_SET_SHORT=1;
        ARRAY_SET_INT=2;
        ARRAY_SET_OBJECT=3;
        ARRAY_SET_LONG=4;
        ARRAY_GET_BYTE=5;
        ARRAY_GET_SHORT=6;
        ARRAY_GET_INT=7;
        ARRAY_GET_LONG=8;
        ARRAY_GET_TAG=9;
        ARRAY_GET_LENGTH=10;
        ARRAY_GET_CLASS_TYPE=11;
        ARRAY_GET_DIM=12;
    }

}
