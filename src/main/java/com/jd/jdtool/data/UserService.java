/*
 * Wraps the member and payment calls of a SOAP web service. Each method builds a request named
 * after the remote operation in one shared namespace and adds its named properties. It wraps the
 * request in a SOAP 1.1 envelope marked for .NET and posts it to serviceUrl, then either ignores
 * the reply and returns 1 or reads the first property of the reply body. Any exception is passed
 * to ErrorLogger and mapped to 0, null or AppUtils.getDefaultMember(), depending on the method.
 * The calls block on network I/O, and the methods share no state besides the two static strings.
 */
package com.jd.jdtool.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UserService {
    private static String namespace = "http://tempuri.org/";
    /**
     * The host comes from the jdtool.server system property when set, otherwise from a built-in
     * address; the service path is appended in both cases.
     */
    private static String serviceUrl = System.getProperty("jdtool.server", "http://203.0.113.10") + "/WebService/ToolUserSvr.asmx";

    //新增用户微服务接口
    public static int createUser() {

        // Registers this device: its device id is sent as both uid and imei, and today's date in
        // yyyy-MM-dd as the create, expiry and trial dates. Returns 1 once the call returns,
        // without reading the reply, and 0 on any exception.
        try {
            String method = "CretaeUserNew";
            // The SOAP action is the namespace followed directly by the operation name.
            String soapaction = namespace + method;
            SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd");

            SoapObject request = new SoapObject(namespace, method);
            request.addProperty("uid", AppUtils.getDeviceId());
            request.addProperty("pwd", "123");
            String cDate = formater1.format(new Date());
            request.addProperty("cDate", cDate);
            request.addProperty("eDate", cDate);
            request.addProperty("imei", AppUtils.getDeviceId());
            request.addProperty("tDate", cDate);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the body in the form .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return 0;
        }

        return 1;
    }

    //登录微服务接口
    public static int login(String oUid, String nUid) {
        // Sends the old and new uid with this device's id; 1 means only that the call completed,
        // not that the login was accepted, since the reply is never read.
        try {
            String method = "Login";
            String soapaction = namespace + method;

            SoapObject request = new SoapObject(namespace, method);
            request.addProperty("oUid", oUid);
            request.addProperty("nUid", nUid);
            request.addProperty("imei", AppUtils.getDeviceId());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return 0;
        }

        return 1;
    }

    //更新会员信息微服务接口
    public static int updateUser(String uid, String pwd, String cDate, String eDate) {
        // The dates are passed through as the given strings; nothing here checks their format.
        try {
            String method = "UpdateUser";
            String soapaction = namespace + method;
            SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd");

            SoapObject request = new SoapObject(namespace, method);
            request.addProperty("uid", uid);
            request.addProperty("pwd", pwd);
            request.addProperty("cDate", cDate);
            request.addProperty("eDate", eDate);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return 0;
        }

        return 1;
    }

    //新增会员微服务接口
    public static int createUserDetailed(String uid, String pwd, String cdate, String edate, String imei, String tdate) {
        // Same remote operation as createUser, but every field comes from the caller.
        try {
            String method = "CretaeUserNew";
            String soapaction = namespace + method;
            SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd");

            SoapObject request = new SoapObject(namespace, method);
            request.addProperty("uid", uid);
            request.addProperty("pwd", pwd);
            request.addProperty("cDate", cdate);
            request.addProperty("eDate", edate);
            request.addProperty("imei", imei);
            request.addProperty("tDate", tdate);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return 0;
        }

        return 1;
    }

    //获取会员信息微服务接口
    public static Member getUserById(String id) {
        // Three outcomes: a SOAP fault or any exception gives AppUtils.getDefaultMember(), an
        // empty reply gives null, otherwise the first child of the reply is parsed; callers must
        // handle null apart from the default.
        try {
            String method = "GetUserById";
            String soapaction = namespace + method;

            SoapObject request = new SoapObject(namespace, method);
            request.addProperty("id", id);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                return AppUtils.getDefaultMember();
            }
            // The cast sits inside the try, so a reply body of another type falls to the catch and
            // yields the default member.
            SoapObject resultObj = (SoapObject) envelope.bodyIn;
            if (resultObj.getPropertyCount() != 0) {
                if (resultObj.getPropertyCount() != 0) {
                    SoapObject o = (SoapObject) resultObj.getProperty(0);
                    return parseUser(o);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return AppUtils.getDefaultMember();
        }
        return null;
    }

    /**
     * Fills a Member from the reply fields UId, Pwd, Imei, CDate, EDate and TDate. The three
     * strings are read outside the try, so a failure there reaches the caller; inside getUserById
     * it is caught there. Dates are parsed in order in one try, so if CDate fails, the later dates
     * stay unset and the record is still returned.
     */
    public static Member parseUser(SoapObject obj) {

        SimpleDateFormat formater2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Member newrecord = new Member();
        newrecord.uid = obj.getProperty("UId").toString();
        newrecord.pwd = obj.getProperty("Pwd").toString();
        newrecord.imei = obj.getProperty("Imei").toString();

        try {
            String createDate = obj.getProperty("CDate").toString();
            // Replacing the T between date and time lets the yyyy-MM-dd HH:mm:ss pattern match;
            // parse reads from the start and ignores leftover text such as fractional seconds.
            newrecord.createDate = formater2.parse(createDate.replace("T", " "));

            String expireDate = obj.getProperty("EDate").toString();
            newrecord.expireDate = formater2.parse(expireDate.replace("T", " "));

            String trialDate = obj.getProperty("TDate").toString();
            newrecord.trialDate = formater2.parse(trialDate.replace("T", " "));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newrecord;

    }

    //获取支付签名微服务接口
    public static String requestSign(String uid, int money, String subject, String notifyurl) {
        // Requests a payment signature for money and subject, passing notify_url through. The uid
        // gets a hyphen and the current epoch milliseconds appended, so each request carries a
        // distinct id. Returns the first reply property as text, or null on any exception,
        // including a fault reply, whose body cannot be cast to SoapObject.
        try {
            String method = "GetSign";
            String soapaction = namespace + method;

            SoapObject request = new SoapObject(namespace, method);
            request.addProperty("uid", uid + "-" + new Date().getTime());
            request.addProperty("money", money);
            request.addProperty("subject", subject);
            request.addProperty("notify_url", notifyurl);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);
            SoapObject resultObj = (SoapObject) envelope.bodyIn;
            return resultObj.getProperty(0).toString();

        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }

    }

    //退出登录微服务接口
    public static int logout(String uid) {

        // Returns 1 once the call returns and 0 on any exception; the reply is not read.
        try {
            String method = "Logout";
            String soapaction = namespace + method;

            SoapObject request = new SoapObject(namespace, method);
            request.addProperty("uid", uid);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);

        } catch (Exception e) {
            ErrorLogger.log(e);
            return 0;
        }

        return 1;
    }

    //更新会员信息微服务接口
    public static int updateUserNew(String uid, String pwd, String cdate, String edate, String imei, String tdate) {

        // Like updateUser but through UpdateUserNew, which also carries imei and the trial date.
        try {
            String method = "UpdateUserNew";
            String soapaction = namespace + method;
            SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd");

            SoapObject request = new SoapObject(namespace, method);
            request.addProperty("uid", uid);
            request.addProperty("pwd", pwd);
            request.addProperty("cDate", cdate);
            request.addProperty("eDate", edate);
            request.addProperty("imei", imei);
            request.addProperty("tDate", tdate);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return 0;
        }

        return 1;
    }

    //根据imei获取用户信息接口
    public static Member getUserByImei() {
        // Looks up the member for this device's id with the same outcomes as getUserById: the
        // default member on a fault or exception, null on an empty reply, otherwise the parsed
        // first child.
        try {
            String method = "GetUserByImei";
            String soapaction = namespace + method;

            SoapObject request = new SoapObject(namespace, method);
            request.addProperty("imei", AppUtils.getDeviceId());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(serviceUrl);
            transport.call(soapaction, envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                return AppUtils.getDefaultMember();
            }
            SoapObject resultObj = (SoapObject) envelope.bodyIn;
            if (resultObj.getPropertyCount() != 0) {
                if (resultObj.getPropertyCount() != 0) {
                    SoapObject o = (SoapObject) resultObj.getProperty(0);
                    return parseUser(o);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return AppUtils.getDefaultMember();
        }
        return null;
    }
}
