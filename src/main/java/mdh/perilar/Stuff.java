/*
 * Named base for game objects, with a debug string that is built by reflection. toString reads
 * every bean property with a plain getter from the runtime class, inherited ones included. It
 * writes them as name=value pairs inside brackets after the short class name and the quoted name.
 */
package mdh.perilar;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public abstract class Stuff implements Serializable
	{
	private String name;

	public Stuff(final String name)
		{
		this.name = name;
		}

	public String getName()
		{
		return name;
		}

	public void setName(String name)
		{
		this.name = name;
		}

	@Override public String toString()
		{
		String classname = getClass().getName();
		final int lastdot = classname.lastIndexOf('.');
		// Keeps only the part after the last dot, dropping the package.
		classname = classname.substring(lastdot + 1);
		final StringBuilder sb = new StringBuilder(80);
		sb.append('[').append(classname);
		sb.append(" \"").append(name).append('"');
		try
			{
			final BeanInfo info = Introspector.getBeanInfo(getClass());
			final PropertyDescriptor[] props = info.getPropertyDescriptors();
			for(PropertyDescriptor prop : props)
				{
				final String propname = prop.getName();
				if(propname.equals("name")) continue;
				if(propname.equals("class")) continue;
				// An indexed property such as Item.arg has no plain read method and is left out.
				if(prop.getReadMethod() == null) continue;
				try
					{
					sb.append(' ').append(propname).append('=');
					// Calls the getter with no arguments. Each failing property writes ERROR and
					// the loop goes on, so one broken getter does not abort the whole string.
					sb.append(prop.getReadMethod().invoke(this,(Object[])null));
					}
				catch(IllegalArgumentException e)
					{
					sb.append("ERROR");
					e.printStackTrace();
					}
				catch(IllegalAccessException e)
					{
					sb.append("ERROR");
					e.printStackTrace();
					}
				catch(InvocationTargetException e)
					{
					sb.append("ERROR");
					e.printStackTrace();
					}
				}
			}
		catch(IntrospectionException e)
			{
			// If introspection fails, the string keeps the class and name, followed by ERROR.
			sb.append("ERROR");
			e.printStackTrace();
			}
		sb.append(']');
		return sb.toString();
		}
	}
