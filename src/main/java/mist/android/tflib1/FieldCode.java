/*
 * Maps field numbers to codes 0 to 255 in both directions. The static Fields array gives the field
 * for each code, and the per-instance m_FieldToCode map gives the code for each field. SetField
 * keeps the two sides paired when a code is reassigned. SetFields applies a text instruction that
 * assigns a run of codes, or else sets a reference year. Fields is shared by every instance, so
 * constructing any FieldCode resets it to -1 for all of them.
 */
package mist.android.tflib1;

import java.util.HashMap;

public class FieldCode {
    /**
     * Indexed by code, with -1 marking a code that has no field.
     */
    static int [] Fields = new int[256];
    /**
     * InitForTest loads this table in order, so each entry's index becomes its code, and the -1 at
     * the end stops loading.
     */
    static int [] FieldsTest = new int []{
            0,1,2,3
            ,4
            ,5
            ,6
            ,7
            ,8
            ,9
            ,10
            ,11
            ,12
            ,13
            ,14
            ,15
            ,16
            ,17
            ,18
            ,19
            ,20
            ,21
            ,22
            ,23
            ,24
            ,25
            ,26
            ,30
            ,31
            ,32
            ,33
            ,34
            ,35
            ,36
            ,90
            ,100
            ,101
            ,102
            ,104
            ,107
            ,108
            ,109
            ,110
            ,111
            ,112
            ,117
            ,127
            ,129
            ,130
            ,131
            ,132
            ,133
            ,139,249,250,251,252,253,254,255
            ,259
            ,260
            ,261
            ,262
            ,263
            ,264
            ,265
            ,266
            ,267
            ,271
            ,272
            ,273
            ,274
            ,275
            ,276
            ,277
            ,278
            ,279
            ,280
            ,281
            ,282
            ,283
            ,284
            ,285
            ,286
            ,288
            ,300
            ,405
            ,407
            ,408
            ,409
            ,410
            ,411
            ,423
            ,424
            ,425
            ,426
            ,427
            ,428
            ,429
            ,430
            ,431
            ,437
            ,438
            ,480
            ,481
            ,482
            ,483
            ,484
            ,485,
            1100,
            1101,
            1102,
            1104,
            1105,
            1107,
            1108,
            1110,
            1111,
            1113,
            1114,
            1116,
            1117,

            1119,
            1120,
            1122,
            1123,
            1125,
            1126,
            1128,
            1129,
            1131,
            1132,
            1133,
            1135,
            1136,
            1138,
            1139,
            1141,
            1142,
            1144,
            1145,
            1147,
            1148,
            1150,
            1151,
            1153,
            1154,
            1156,
            1157,
            1159,
            1160,

            1250,1251,1252,1253,
            1254,1255,1256,1257,1258,1259,1260,1261,1262,1263,1264,
            1265,1266,1267,1268,1269,
            1270,1271,1272,1273,1274,1275,
            1276,1277,1278,1279,1280,1281,

            5000,
            5001,
            5002,
            5003,
            5004,
            5005,

            -1
    };
    HashMap<Integer, Integer> m_FieldToCode = new HashMap<Integer, Integer>();

    public FieldCode()
    {
        Init();
    }
    /**
     * Fields that were never given a code yield -1.
     */
    int FieldToCode(int Field)
    {
        if (!m_FieldToCode.containsKey(Field)) return -1;
        return m_FieldToCode.get(Field);
    }
    public int CodeToField(int Code)
    {
        // Codes above 255 give -1. Negative codes fall outside the array and must not be passed.
        if(Code>255) return -1;
        return Fields[Code];
    }
    public boolean SetField(int Field,int Code)
    {
        if(Code>255) return false;
        // The field that held this code loses it.
        if(FieldToCode(Fields[Code])==Code) m_FieldToCode.remove(Fields[Code]);
        Fields[Code]=Field;
        m_FieldToCode.put(Field,Code);
        return true;
    }
    void Init()
    {
        for (int i = 0 ; i < 256 ; i++){
            Fields[i]=-1;
        }
    }
    void InitForTest()
    {
        for (int i = 0 ; i < 256 ; i++){
            Fields[i]=FieldsTest[i];
            // Stops at the first negative entry or after 256 codes.
            if(Fields[i]<0) break;
            m_FieldToCode.put(Fields[i],i);
        }
    }
    //Instruction "CodeIdx|Field,Field,Field": the fields get consecutive codes starting from CodeIdx.
    // Without '|' the value is taken as the reference date
    public void SetFields(String Req)
    {
        // For example, "7|1100,1101" assigns code 7 to field 1100 and code 8 to field 1101.
        // SetField rejects any code past 255, so the run stops taking effect there.
        int i=Req.indexOf('|');
        if(i<1){
            // Without '|' the text is a year: "2018" sets CompMan.m_RefDate and "2010" is ignored.
            // A '|' at index 0 does nothing, and non-numeric parts throw NumberFormatException.
            if (i<0){
                int refYear=Integer.valueOf(Req);
                if (refYear>=2015) CompMan.m_RefDate=refYear;
            }
            return;
        }
        int Code=Integer.valueOf(Req.substring(0,i));
        String Lst[]=Req.substring(i+1).split(",");
        for(String s:Lst){
            int Field=Integer.valueOf(s);
            SetField(Field,Code);
            ++Code;
        }
    }
}
