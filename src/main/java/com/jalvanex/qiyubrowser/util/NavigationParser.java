/*
 * Turns navigation XML feeds into bean lists using SAX. Each public method builds a fresh parser
 * and handler, feeds the whole stream through it and returns what the handler collected. Handlers
 * create their lists in startDocument, so results exist only after a parse. Every handler clears
 * its text buffer at each start tag and appends character data up to the end tag, so at a leaf
 * element's end tag the buffer holds that element's text. The three navigation handlers match
 * elements by local name: a bean is created at its container's start tag, filled by its children's
 * end tags and stored at a closing tag.
 */
package com.jalvanex.qiyubrowser.util;

import com.jalvanex.qiyubrowser.entity.CatNavBean;
import com.jalvanex.qiyubrowser.entity.CustomNavigationBean;
import com.jalvanex.qiyubrowser.entity.TypeNavChildBean;
import com.jalvanex.qiyubrowser.entity.TypeNavGroupBean;
import com.jalvanex.qiyubrowser.entity.UserInfoBean;
import com.jalvanex.qiyubrowser.parser.DataParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NavigationParser implements DataParser {
	@Override
	public List<CustomNavigationBean> parseCustomNavigations(InputStream inputStream) throws Exception {
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		saxFactory.setNamespaceAware(true);
		SAXParser saxParser = saxFactory.newSAXParser();
		CustomNavHandler navHandler = new CustomNavHandler();
		saxParser.parse(inputStream, navHandler);
		return navHandler.getNavigations();
	}

	@Override
	public List<CatNavBean> parseCatNavs(InputStream inputStream) throws Exception {
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		saxFactory.setNamespaceAware(true);
		SAXParser saxParser = saxFactory.newSAXParser();
		CatNavHandler navHandler = new CatNavHandler();
		saxParser.parse(inputStream, navHandler);
		return navHandler.getCats();
	}

	@Override
	public List<TypeNavGroupBean> parseTypeNavGroups(InputStream inputStream) throws Exception {
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		saxFactory.setNamespaceAware(true);
		SAXParser saxParser = saxFactory.newSAXParser();
		TypeNavHandler navHandler = new TypeNavHandler();
		saxParser.parse(inputStream, navHandler);
		return navHandler.getGroups();
	}

	@Override
	public List<TypeNavChildBean> parseTypeNavChildren(InputStream inputStream) throws Exception {
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		saxFactory.setNamespaceAware(true);
		SAXParser saxParser = saxFactory.newSAXParser();
		TypeNavHandler navHandler = new TypeNavHandler();
		saxParser.parse(inputStream, navHandler);
		return navHandler.getChildren();
	}

	@Override
	public UserInfoBean parseUserInfo(InputStream inputStream) throws Exception {
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxFactory.newSAXParser();
		UserInfoHandler userInfoHandler = new UserInfoHandler();
		saxParser.parse(inputStream, userInfoHandler);
		return userInfoHandler.getUserInfo();
	}

	private class UserInfoHandler extends DefaultHandler {
		private UserInfoBean info;
		private StringBuilder buffer;

		public UserInfoBean getUserInfo() {
			return this.info;
		}

		@Override
		public void startDocument() throws SAXException {
			info = new UserInfoBean();
			buffer = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			buffer.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			buffer.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			buffer.toString();
		}
	}
	/**
	 * Builds groups from c elements and children from the tt/tu and wt1/wu1 through wt4/wu4 pairs.
	 * A group ends either at cc, which takes the count from the document, or at ts, which takes
	 * the number of t elements closed since the last ts.
	 */
	private class TypeNavHandler extends DefaultHandler {
		private List<TypeNavGroupBean> groups;
		private List<TypeNavChildBean> children;
		private TypeNavGroupBean currentGroup;
		private TypeNavChildBean currentChild;
		private StringBuilder text;
		/**
		 * Running count of closed t elements, reset to zero when ts stores the group.
		 */
		private int childCount;

		public List<TypeNavGroupBean> getGroups() {
			return this.groups;
		}
		public List<TypeNavChildBean> getChildren() {
			return this.children;
		}
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			groups = new ArrayList<TypeNavGroupBean>();
			children = new ArrayList<TypeNavChildBean>();
			text = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if (localName.equals("c")) {
				currentGroup = new TypeNavGroupBean();
			}
			if (localName.equals("t")) {
				currentChild = new TypeNavChildBean();
			}
			// The buffer is cleared at every start tag, so at a parent's end tag it holds only the
			// text after its last child; that is why container end tags never read it.
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			super.endElement(uri, localName, name);
			// The factory is namespace-aware, so localName holds the element name.
			switch (localName) {
			// ct and ci write into the group opened by the most recent c start tag, so they must
			// come after one.
			case "ct":
				currentGroup.setName(text.toString());
				break;
			case "ci":
				currentGroup.setImageUrl(text.toString());
				break;
			case "cc":
				// cc must hold a decimal count. Empty or non-numeric text makes parseInt throw
				// NumberFormatException, which ends the parse and reaches the caller.
				currentGroup.setChildCount(Integer.parseInt(text.toString()));
				groups.add(currentGroup);
				break;
			case "tt":
				currentChild.setName(text.toString());
				break;
			// A url end completes a child: the child is added, and a fresh bean is started so the
			// next name fills a new child rather than the one just stored.
			case "tu":
				currentChild.setUrl(text.toString());
				children.add(currentChild);
				currentChild = new TypeNavChildBean();
				break;
			// The numbered pairs follow the same name-then-url rule, so the sequence tt, tu, wt1,
			// wu1 adds two children.
			case "wt1":
				currentChild.setName(text.toString());
				break;
			case "wu1":
				currentChild.setUrl(text.toString());
				children.add(currentChild);
				currentChild = new TypeNavChildBean();
				break;
			case "wt2":
				currentChild.setName(text.toString());
				break;
			case "wu2":
				currentChild.setUrl(text.toString());
				children.add(currentChild);
				currentChild = new TypeNavChildBean();
				break;
			case "wt3":
				currentChild.setName(text.toString());
				break;
			case "wu3":
				currentChild.setUrl(text.toString());
				children.add(currentChild);
				currentChild = new TypeNavChildBean();
				break;
			case "wt4":
				currentChild.setName(text.toString());
				break;
			case "wu4":
				currentChild.setUrl(text.toString());
				children.add(currentChild);
				currentChild = new TypeNavChildBean();
				break;
			// A t is counted at its end tag, so only complete t elements count toward the next ts;
			// three t elements before a ts give a child count of 3.
			case "t":
				childCount++;
				break;
			case "ts":
				// Uses the group from the most recent c start tag, so each ts must follow a c.
				currentGroup.setChildCount(childCount);
				groups.add(currentGroup);
				childCount = 0;
				break;
			}
		}
	}

	/**
	 * Each n element becomes one CatNavBean. nt, nu and ni set its name, url and image url, and
	 * any of them that is absent leaves that field unset.
	 */
	private class CatNavHandler extends DefaultHandler {
		private List<CatNavBean> cats;
		private CatNavBean currentCat;
		private StringBuilder text;

		public List<CatNavBean> getCats() {
			return this.cats;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			cats = new ArrayList<CatNavBean>();
			text = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if (localName.equals("n")) {
				currentCat = new CatNavBean();
			}
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			super.endElement(uri, localName, name);
			switch (localName) {
			case "nt":
				currentCat.setName(text.toString());
				break;
			case "nu":
				currentCat.setUrl(text.toString());
				break;
			case "ni":
				currentCat.setImageUrl(text.toString());
				break;
			case "n":
				// The bean is added only at the closing n, after all its child elements have been
				// read.
				cats.add(currentCat);
				break;
			}
		}
	}

	/**
	 * Follows the same pattern as the category handler but is keyed on c, and it stores cp as the
	 * bean's tag.
	 */
	private class CustomNavHandler extends DefaultHandler {
		private List<CustomNavigationBean> navigations;
		private CustomNavigationBean currentNav;
		private StringBuilder text;

		public List<CustomNavigationBean> getNavigations() {
			return this.navigations;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			navigations = new ArrayList<CustomNavigationBean>();
			text = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			// The type handler also opens a bean on c, as a group; because each handler is
			// separate, the meaning depends on which parse method is called.
			if (localName.equals("c")) {
				currentNav = new CustomNavigationBean();
			}
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			text.append(ch, start, length);		
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			super.endElement(uri, localName, name);
			switch (localName) {
			case "ct":
				currentNav.setName(text.toString());
				break;
			case "cu":
				currentNav.setUrl(text.toString());
				break;
			case "ci":
				currentNav.setImageUrl(text.toString());
				break;
			case "cp":
				currentNav.setTag(text.toString());
				break;
			case "c":
				navigations.add(currentNav);
				break;
			}
		}
	}
}
