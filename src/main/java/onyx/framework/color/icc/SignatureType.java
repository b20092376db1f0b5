/*
 * Lists ICC signature types, each pairing an int code with a four-character descriptor, and
 * resolves a descriptor string to its constant. The lookup goes through a static map from
 * descriptor to constant that is filled from all constants on the first call to getType and reused
 * after that.
 */
package onyx.framework.color.icc;

import java.util.HashMap;

/**
 * Represents an enumeration of ICC signature types
 */
public enum SignatureType {

    icSigChromaticityType(0x6368726d, "chrm"),
    icSigColorantOrderType(0x636c726f, "clro"),
    icSigColorantTableType(0x636c7274, "clrt"),
    icSigCrdInfoType(0x63726469, "crdi"),
    icSigCurveType(0x63757276, "curv"),
    icSigDataType(0x64617461, "data"),
    icSigDateTimeType(0x6474696d, "dtim"),
    icSigDeviceSettingsType(0x64657673, "devs"),
    icSigLut16Type(0x6d667432, "mft2"),
    icSigLut8Type(0x6d667431, "mft1"),
    icSigLutAtoBType(0x6d414220, "mAB "),
    icSigLutBtoAType(0x6d424120, "mBA "),
    icSigMeasurementType(0x6d656173, "meas"),
    icSigMultiLocalizedUnicodeType(0x6d6c7563, "mluc"),
    icSigNamedColor2Type(0x6e636c32, "ncl2"),
    icSigParametricCurveType(0x70617261, "para"),
    icSigProfileSequenceDescType(0x70736571, "pseq"),
    icSigResponseCurveSet16Type(0x72637332, "rcs2"),
    icSigS15Fixed16ArrayType(0x73663332, "sf32"),
    icSigScreeningType(0x7363726e, "scrn"),
    icSigSignatureType(0x73696720, "sig "),
    icSigTextType(0x74657874, "text"),
    icSigTextDescriptionType(0x64657363, "desc"),
    icSigU16Fixed16ArrayType(0x75663332, "uf32"),
    icSigUcrBgType(0x62666420, "bfd "),
    icSigUInt16ArrayType(0x75693136, "ui16"),
    icSigUInt32ArrayType(0x75693332, "ui32"),
    icSigUInt64ArrayType(0x75693634, "ui64"),
    icSigUInt8ArrayType(0x75693038, "ui08"),
    icSigViewingConditionsType(0x76696577, "view"),
    /**
     * Shares its descriptor with icSigXYZArrayType, and the map is filled in declaration order, so
     * getType("XYZ ") returns icSigXYZArrayType and never this constant.
     */
    icSigXYZType(0x58595a20, "XYZ "),
    icSigXYZArrayType(0x58595a20, "XYZ ");

    // there are sometimes multiple signature types with the same hex/ascii values
    private static HashMap<String, SignatureType> typeMap;
    private int hex;
    /**
     * Key that getType matches against, so a descriptor must match exactly, including trailing
     * spaces as in "mAB " or "sig ".
     */
    private String ascii;

    SignatureType(int hex, String ascii) {
        this.hex = hex;
        this.ascii = ascii;
    }

    /**
     * Get the SignatureType with a specified four character "descriptor"
     */
    public static SignatureType getType(String descriptor) {
        // Builds the map on the first call, so callers need no separate setup step before a
        // lookup.
        initializeTypeMap();
        // Returns null for any descriptor that no constant uses.
        return typeMap.get(descriptor);
    }

    private static void initializeTypeMap() {
        if (typeMap == null) {
            typeMap = new HashMap<String, SignatureType>();
            for (SignatureType s : SignatureType.values()) {
                // A later constant with the same descriptor replaces an earlier one.
                typeMap.put(s.ascii, s);
            }
        }
    }
}
