package com.renmeza.model_v2.ksoap;

import org.kxml2.io.KXmlSerializer;

/**
 * 写 SOAP 请求的 XmlSerializer（HttpTransportSE2 用它把信封写进 GZip 流）
 */
public class KXmlSerializer2 extends KXmlSerializer {
}
