/*
 * Fetches a coach-article list synchronously on the caller's thread through the network service.
 * It then parses the JSON array reply into ArticleInfo objects using the article request type.
 */
package com.evravo.net;

import com.evravo.util.LogUtil;
import com.evravo.utility.ArticleInfo;
import com.evravo.utility.EntityParser;

import java.util.List;

/***
 * get coach article producer
 *
 */
public class GetArticleProducer extends BaseProduct<List<ArticleInfo>> {

	@Override
	protected List<ArticleInfo> produce(String request) throws Exception {
		List<ArticleInfo> result = null;
		String jsonString = ServiceManager.getNetworkService().getSync(
				request, null);
		LogUtil.d("url=" + request + ",jsonString size=" + jsonString.length());
		result = EntityParser.parseAsJSONArray(jsonString,
				DataRequest.REQUEST_TYPE_GET_ARTICLE);
		return result;
	}

}
