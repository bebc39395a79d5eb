/*
 * Declares how an input stream is parsed into lists of custom navigation, category navigation,
 * type-navigation groups and type-navigation children, or into one user-info object. Every method
 * may throw any Exception, so callers must handle failures themselves.
 */
package com.jalvanex.qiyubrowser.parser;

import com.jalvanex.qiyubrowser.entity.CatNavBean;
import com.jalvanex.qiyubrowser.entity.CustomNavigationBean;
import com.jalvanex.qiyubrowser.entity.TypeNavChildBean;
import com.jalvanex.qiyubrowser.entity.TypeNavGroupBean;
import com.jalvanex.qiyubrowser.entity.UserInfoBean;

import java.io.InputStream;
import java.util.List;

public interface DataParser {

    List<CustomNavigationBean> parseCustomNavigations(InputStream is) throws Exception;

    List<CatNavBean> parseCatNavs(InputStream is) throws Exception;

    List<TypeNavGroupBean> parseTypeNavGroups(InputStream is) throws Exception;

    List<TypeNavChildBean> parseTypeNavChildren(InputStream is) throws Exception;

    UserInfoBean parseUserInfo(InputStream is) throws Exception;
}
