/*
 * Shows query result values in an Eclipse property sheet by wrapping each object in a
 * BeanPropertySource, which sorts it once at construction into simple, bean, array or collection.
 * getPropertyDescriptors lists one id per bean property or per element ("name" or "[i]"), and
 * getPropertyValue resolves those same ids back to values, so the id format links the two. The set
 * and reset methods do nothing, and BeanLabelProvider prints text only for simple values.
 */
package com.m7.wide.orm.queryeditor;

import com.m7.util.ObjectUtil;
import com.m7.wide.LogMgr;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class BeanPropertySourceProvider  implements IPropertySourceProvider {
	public IPropertySource getPropertySource(Object object) {		
		return new BeanPropertySource(object);
	}		
	static class BeanPropertySource implements IPropertySource   {
		Object mBean;
		/**
		 * Stays SIMPLE_TYPE (0, the int default) for null or for any value primitiveTypeFor
		 * accepts; such values get no descriptors.
		 */
		int mBeanType;
		
		final static int SIMPLE_TYPE = 0;
		final static int BEAN_TYPE   = 1;
		final static int ARRAY_TYPE  = 2;
		final static int COLLECTION_TYPE = 3;
		
		public BeanPropertySource(Object object) {
			mBean = object;
			if (mBean != null) {
				Class primitiveClass = QueryResulAnalyser.primitiveTypeFor(mBean.getClass()); 
				if (primitiveClass == null) {
				
					if (mBean.getClass().isArray()) {
						mBeanType = ARRAY_TYPE ;
					} else if (Collection.class.isAssignableFrom(mBean.getClass())) {
						mBeanType = COLLECTION_TYPE ;
					} else {
						mBeanType = BEAN_TYPE;
					}
				}
			} 
		}
		
		public Object getEditableValue() {			
			return mBean;
		}

		public IPropertyDescriptor[] getPropertyDescriptors() {
			if (mBean != null) {
				if (mBeanType == BEAN_TYPE) {
					// Property names come sorted and without "class". Each label gets a size
					// suffix from getSuffix, e.g. a List property "items" holding 3 elements shows
					// as "items [3]". If reading the property throws, the error is logged and the
					// bare name is used.
					String[] props = QueryResulAnalyser.getAllBeanProperties(mBean);
					BeanPropertyDescriptor[] result = new BeanPropertyDescriptor[props.length];
					
					for (int i=0; i<props.length; i++) {
						String suffix = "";
						try {
														
							Class propType = PropertyUtils.getPropertyType(mBean, props[i]);							
							suffix = getSuffix(propType, PropertyUtils.getProperty(mBean,props[i]) );
							
						} catch (Throwable e) {
							LogMgr.getUnhandledExceptionLogger().error(e);
						}
						result[i] = new BeanPropertyDescriptor(props[i], props[i] + suffix );
					}
					return result;
				} else if (mBeanType == ARRAY_TYPE) {
					
					// byte[], char[] and int[] fall through to the empty result. Other arrays,
					// including other primitive arrays, get one "[i]" id per element, labelled
					// with the element's short class name.
					if (!((mBean instanceof byte[]) || (mBean instanceof char[])||(mBean instanceof int[]) ) ) {
						int length = Array.getLength(mBean);
						BeanPropertyDescriptor[] result = 
							new BeanPropertyDescriptor[length];
						
						for (int i=0; i<result.length; i++) {
							String indexedProp = "[" + i + "]" ;
							Object oprop = getPropertyValue(indexedProp);
							String className = oprop==null?"":" " + ObjectUtil.getClassName(oprop.getClass().getName());
							
							result[i] = new BeanPropertyDescriptor(indexedProp ,  indexedProp + className);
						}
						
						return result;
					}
				} else if (mBeanType == COLLECTION_TYPE) {
					// Elements are numbered in iteration order, and getPropertyValue walks the
					// iterator to the same position, so the collection has to keep its size and
					// order between the two calls.
					int length = ((Collection)mBean).size();
					BeanPropertyDescriptor[] result = 
						new BeanPropertyDescriptor[length];
					
					for (int i=0; i<result.length; i++) {
						String indexedProp = "[" + i + "]" ;
						Object oprop = getPropertyValue(indexedProp);
						String className = oprop==null?"":" " + ObjectUtil.getClassName(oprop.getClass().getName());
						result[i] = new BeanPropertyDescriptor(indexedProp ,  indexedProp + className);
					}
					
					return result;
				}
			} 
			
			return new IPropertyDescriptor[0];
			
		}
		
		/**
		 * Gives " [n]" for an array or collection of n elements, " [0]" for a null array, " []"
		 * for a null collection, and "" for every other type.
		 */
		private String getSuffix(Class propType, Object prop) {
			String result = " ";
			if (propType.isArray()) {
				if (prop != null) {
					int size = Array.getLength(prop);
					result += "[" + size + "]";
				} else {
					result += "[0]";
				}
			} else if (Collection.class.isAssignableFrom(propType)) {
				if (prop != null) {
					int size = ((Collection)prop).size();
					result += "[" + size + "]";
				} else {
					result += "[]";
				}
			} else {
				result = "";
			}
			
			
			return result;
		}
		
		public Object getPropertyValue(Object id) {
			Object value;
			
			// Array and collection ids are the "[i]" strings from getPropertyDescriptors. Any
			// other id is read as a bean property through getColumnValue, which logs and returns
			// null on failure.
			if(mBeanType == ARRAY_TYPE || mBeanType == COLLECTION_TYPE) {
				int index = getIndex((String)id);
				
				if(mBeanType == ARRAY_TYPE) {
					value = Array.get(mBean, index);
				} else {
					Iterator iter = ((Collection)mBean).iterator();
					
					// Skips index elements, so reading element i takes i+1 iterator steps; an
					// index past the end makes next() throw.
					for (int i = 0; i != index; i++) {
						iter.next();
					}
					
					value = iter.next();
				}
			} else {
				value = QueryResulAnalyser.getColumnValue(mBean, (String)id);
			}
			
			return value;
		}

		private int getIndex(String id) {
			// Drops the first and last characters, so "[12]" becomes "12" and parses to 12.
			String numberStr = id.substring(1, id.length()-1);
			
			return Integer.parseInt(numberStr);
		}
		
		public boolean isPropertySet(Object id) {		
			return true;
		}

		public void resetPropertyValue(Object id) {
		}

		public void setPropertyValue(Object id, Object value) {			
		}
		
		
		
	}
	
	static class BeanPropertyDescriptor extends PropertyDescriptor {
		/**
		 * One shared label provider serves every descriptor.
		 */
		private static ILabelProvider labelProvider = new BeanLabelProvider();
		public BeanPropertyDescriptor(Object id, String displayName) {
			super(id, displayName);			
			
			setLabelProvider(labelProvider);
		}		
	}
	
	static class BeanLabelProvider extends LabelProvider {
		
		/**
		 * Null and non-simple values show as empty text; simple values use toString.
		 */
		public String getText(Object element) {
			if (element == null)
				return "";
			
			Class primitiveClass = QueryResulAnalyser.primitiveTypeFor(element.getClass());
			
			if (primitiveClass == null) return "";
				else return element.toString();			
		}
		
	}
}
