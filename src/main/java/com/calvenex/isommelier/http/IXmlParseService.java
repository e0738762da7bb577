/*
 * Contract for turning an XML input stream of wine data into a list of WInfo.
 */
package com.calvenex.isommelier.http;

import com.calvenex.isommelier.bean.WInfo;

import java.io.InputStream;
import java.util.List;

/**
 * 
 * 解析葡萄酒XML数据的接口.
 *    
 */
public interface IXmlParseService {

	public List<WInfo> getWineByParseXml(InputStream is) throws Exception;
}
