package edu.cyroza.loki.guestPassword;

import edu.cyroza.loki.LokiTagLibTagSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Fields for the guest_password table. The rule for all the getters is that while an
 * update is pending, they return blank.
 */
public class GuestPassword extends LokiTagLibTagSupport
{
	boolean commitNeeded = false;
	boolean newRecord = false;
	Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();
	
	String hawkId = null;
	String password = null;
	
	public int doStartTag() throws JspException
	{
		try
		{
			GuestPasswordIterator guestPasswordIterator = (GuestPasswordIterator) findAncestorWithClass(this,
					GuestPasswordIterator.class);

			if (guestPasswordIterator != null) {
				hawkId = guestPasswordIterator.getHawkId();
			}

			/**
			 * If we're nested inside of an iterator of GuestPasswords, then we
			 * will be seeded with the correct GuestPassword ID, so do a DB load of that
			 * item, inserting a record if none exists.
			 * If we're not in an iterator (null iterator) and there is no GuestPassword id
			 * generate a guest_password shell, otherwise load the values of this GuestPassword
			 * into our members.
			 */
			if ((guestPasswordIterator == null) && (hawkId == null))
			{
				hawkId = null;
				System.out.println("generating new GuestPassword "+hawkId);
				insertEntity();
			}
			else
			{
				boolean recordExists = false;
				PreparedStatement statement = getConnection().prepareStatement("select password from loki.guest_password where hawk_id = ?");
				statement.setString(1,hawkId);
				ResultSet rs = statement.executeQuery();
				
				while(rs.next())
				{
					if (password == null)
					{
						password = rs.getString(1);
					}
					recordExists = true;
				}
				
				statement.close();
				if (!recordExists)
				{
					insertEntity();
				}

			}
			return EVAL_BODY_INCLUDE;
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: JDBC error retrieving hawkId "+hawkId);
		}
		
	}

	public int doEndTag() throws JspException
	{
		try
		{
			if (commitNeeded)
			{
				PreparedStatement statement = getConnection().prepareStatement(
						"update loki.guest_password set password = ?" +
						" where hawk_id = ?");

				statement.setString(1, password);
				statement.setString(2, hawkId);
				statement.executeUpdate();
				statement.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}

		clearServiceState();
		return super.doEndTag();
	}

	/**
	 * Inserts a guest_password row for the current hawkId, storing a blank password
	 * if none has been set.
	 */

	public void insertEntity() throws JspException
	{
		try
		{

			if (password == null)
			{
				password = "";
			}
			
			PreparedStatement statement = getConnection().prepareStatement(
							"insert into loki.guest_password(hawk_id,password)" +
							" values (?,?)");

			statement.setString(1, hawkId);
			statement.setString(2, password);
			
			statement.executeUpdate();
			statement.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			freeConnection();
			throw new JspTagException("Error: IOException while writing to the user");
		}
	}

	/** Returns blank while an update is pending, otherwise the hawkId. */

	public String getHawkId()
	{
		if (commitNeeded)
		{
			return "";
		}
		return hawkId;
	}

	public void setHawkId(String hawkId)
	{
		this.hawkId = hawkId;
	}

	public String getPassword()
	{
		if (commitNeeded)
		{
			return "";
		}
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
		commitNeeded = true;
	}

	private void clearServiceState()
	{
		hawkId = null;
		password = null;
		newRecord = false;
		commitNeeded = false;
		parentEntities = new Vector<LokiTagLibTagSupport>();

	}

	public static byte[] getBytes(Object obj) throws JspException
	{

		try
		{

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			ObjectOutputStream oos = new ObjectOutputStream(bos);

			oos.writeObject(obj);

			oos.flush();

			oos.close();

			bos.close();

			return bos.toByteArray();
		}
		catch (IOException ioe)
		{

			throw new JspException(ioe.getMessage());
		}
	}

	public static Object getObject(byte[] bytes) throws IOException, ClassNotFoundException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

		ObjectInputStream ois = new ObjectInputStream(bis);

		return ois.readObject();
	}

}
