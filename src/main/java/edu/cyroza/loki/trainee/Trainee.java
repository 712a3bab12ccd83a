package edu.cyroza.loki.trainee;

import edu.cyroza.loki.LokiTagLibTagSupport;
import edu.cyroza.loki.Sequence;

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
 *
 * Trainee entity
 * 
 */
public class Trainee extends LokiTagLibTagSupport {

    boolean commitNeeded = false;
    boolean newRecord = false;
    Vector<LokiTagLibTagSupport> parentEntities = new Vector<LokiTagLibTagSupport>();    
    
    
    //fields
    
    int traineeId = 0;

    String firstName = null;

    String middleName = null;

    String lastName = null;

    String currentPosition = null;

    String currentResearch = null;

    String currentSupport = null;

    String priorDegree = null;

    String priorInstitution = null;

    int priorDegreeYear = 0;

    /** 
     * The doStartTag method checks whether or not the tag has been nested within the TraineeIterator tag.
     * If so, the traineeId is taken from that tag and the trainee's values are loaded from the database.
     * If the tag has been used as the standalone tag without a traineeId, a new key is generated
     * and a new record is inserted.
     *
     */
    public int doStartTag() throws JspException {
        try {        
            TraineeIterator ti = (TraineeIterator) findAncestorWithClass(this, TraineeIterator.class);
            if (ti != null) {
                this.traineeId = ti.getTraineeId();
            }
            if ((ti == null) && this.traineeId == 0) {
                traineeId = Sequence.generateID();
                System.out.println("generating new Trainee "+traineeId);
                insertEntity();
            }
            else {
                //try to retrieve data from the database
                boolean dataFound = false;
                PreparedStatement utilPstmt = getConnection().prepareStatement("select " +
                        "first_name,middle_name,last_name,current_position,current_research,current_support," +
                        "prior_degree,prior_institution,prior_degree_year from loki.trainee " +
                        "where trainee_id = ?");
                utilPstmt.setInt(1, traineeId);
                ResultSet utilRS = utilPstmt.executeQuery();
                while (utilRS.next()) {
                    if (firstName == null) {
                        firstName = utilRS.getString(1);
                    }
                    if (middleName == null) {
                        middleName = utilRS.getString(2);
                    }
                    if (lastName == null) {
                        lastName = utilRS.getString(3);
                    }
                     if (currentPosition == null) {
                        currentPosition = utilRS.getString(4);
                    }
                    if (currentResearch == null) {
                        currentResearch = utilRS.getString(5);
                    }
                    if (currentSupport == null) {
                        currentSupport = utilRS.getString(6);
                    }
                     if (priorDegree == null) {
                        priorDegree = utilRS.getString(7);
                    }
                    if (priorInstitution == null) {
                        priorInstitution = utilRS.getString(8);
                    }
                     if (priorDegreeYear == 0) {
                        priorDegreeYear = utilRS.getInt(9);
                     }
                    
                    dataFound = true;
                }
                utilPstmt.close();
                if (!dataFound) { //record not found
                    //assume a new record
                    insertEntity();
                }
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: JDBC error retrieving traineeId " +
                    traineeId);
        }
        return EVAL_BODY_INCLUDE; //as the child tags are used here
    }

    /** 
     * If any field has been changed, the doEndTag method writes the current values
     * of this Trainee object back to the database, then clears the tag state.
     * 
     */
    @Override
    public int doEndTag() throws JspException {
        try {
           if (commitNeeded) {
                PreparedStatement stmt2 = getConnection().prepareStatement(
                        "update loki.trainee set first_name = ?, middle_name = ? " +
                        ", last_name = ?, current_position = ?, current_research = ?" +
                        ", current_support = ?, prior_degree = ?, prior_institution = ?" +
                        ", prior_degree_year = ? "+
                        " where trainee_id = ?");
                stmt2.setString(1, firstName);
                stmt2.setString(2, middleName);
                stmt2.setString(3, lastName);
                stmt2.setString(4, currentPosition);
                stmt2.setString(5, currentResearch);
                stmt2.setString(6, currentSupport);
                 stmt2.setString(7, priorDegree);
                stmt2.setString(8, priorInstitution);
                stmt2.setInt(9, priorDegreeYear);
                stmt2.setInt(10, traineeId);
                stmt2.executeUpdate();
                stmt2.close();
            }        
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }
        clearServiceState();
        return super.doEndTag();
    }
   /**
     * Insert this entity into the database
     * 
     */
    public void insertEntity() throws JspException {
        try {
            if (traineeId==0) {
               traineeId = Sequence.generateID();  
              System.out.println("generating new Trainee "+traineeId);
            }
            if (firstName == null) {
                firstName = "";
            }
            if (middleName == null) {
                middleName = "";
            }
              if (lastName == null) {
                lastName = "";
            }
            if (currentPosition == null) {
                currentPosition = "";
            }
            if (currentResearch == null) {
                currentResearch = "";
            }
            if (currentSupport == null) {
                currentSupport = "";
            }
               if (priorDegree == null) {
                priorDegree = "";
            }
            if (priorInstitution == null) {
                priorInstitution = "";
            }
            
            PreparedStatement pstmtObj = getConnection().prepareStatement("insert into loki.trainee " +
                    "(trainee_id,first_name,middle_name,last_name,current_position," +
                    "current_research,current_support,prior_degree,prior_institution," +
                    "prior_degree_year) " +
                    "values (?,?,?,?,?,?,?,?,?,?)");
            pstmtObj.setInt(1, traineeId);
            pstmtObj.setString(2, firstName);
            pstmtObj.setString(3, middleName);
            pstmtObj.setString(4, lastName);
            pstmtObj.setString(5, currentPosition);
            pstmtObj.setString(6, currentResearch);
             pstmtObj.setString(7, currentSupport);
             pstmtObj.setString(8, priorDegree);
            pstmtObj.setString(9, priorInstitution);
            pstmtObj.setInt(10, priorDegreeYear);
           pstmtObj.executeUpdate();
            pstmtObj.close();
        } 
            catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
            freeConnection();
            throw new JspTagException("Error: IOException while writing to the user");
        }
    } //end of the insert entity
      

    /**
     * Return the traineeId  key
     * @return <code>int</code>
     */
    public int getTraineeId() {
        return traineeId;
    }

    public void setTraineeId(int traineeId) {
        this.traineeId = traineeId;
    }

    /**
    * Return the firstName  column
    * @return <code>String</code>
    */
    public String getFirstName() {
        if (commitNeeded) {
            return "";
        } else {
            return firstName;
        }
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        commitNeeded = true;
    }
    
    /**
    * Return the middleName column
    * @return <code>String</code>
    */
    public String getMiddleName() {
        if (commitNeeded) {
            return "";
        } else {
            return middleName;
        }
    }

    public void setMiddleName(String m) {
        this.middleName = m;
        commitNeeded = true;
    }

    /**
    * Return the last name column
    * @return <code>String</code>
    */
    public String getLastName() {
        if (commitNeeded) {
            return "";
        } else {
            return lastName;
        }
    }
    public void setLastName(String l) {
        this.lastName = l;
        commitNeeded = true;
    }
    
     /**
    * Return the currentPosition column
    * @return <code>String</code>
    */
    public String getCurrentPosition() {
        if (commitNeeded) {
            return "";
        } else {
            return currentPosition;
        }
    }
    public void setCurrentPosition(String cp) {
        this.currentPosition = cp;
        commitNeeded = true;
    }
    
     /**
    * Return the currentResearch column
    * @return <code>String</code>
    */
    public String getCurrentResearch() {
        if (commitNeeded) {
            return "";
        } else {
            return currentResearch;
        }
    }
    public void setCurrentResearch(String cr) {
        this.currentResearch = cr;
        commitNeeded = true;
    }

    /**
    * Return the currentSupport column
    * @return <code>String</code>
    */
   public String getCurrentSupport() {
        if (commitNeeded) {
            return "";
        } else {
            return currentSupport;
        }
    }
    public void setCurrentSupport(String cs) {
        this.currentSupport = cs;
        commitNeeded = true;
    }

    /**
    * Return the priorDegree column
    * @return <code>String</code>
    */
    public String getPriorDegree() {
        if (commitNeeded) {
            return "";
        } else {
            return priorDegree;
        }
    }
    public void setPriorDegree(String pd) {
        this.priorDegree = pd;
        commitNeeded = true;
    }
   /**
    * Return the priorInstitution column
    * @return <code>String</code>
    */
    public String getPriorInstitution() {
        if (commitNeeded) {
            return "";
        } else {
            return priorInstitution;
        }
    }
    public void setPriorInstitution(String pi) {
        this.priorInstitution = pi;
        commitNeeded = true;
    }

 /**
    * Return the priorDegreeYear column
    * @return <code>int</code>
    */
    public int getPriorDegreeYear() {
            return priorDegreeYear;
    }
    public void setPriorDegreeYear(int pdy) {
        this.priorDegreeYear = pdy;
        commitNeeded = true;
    }
    

    /**
    * Clears the state of the tag handler after writing to the ResponseStream.
    * This is done so that the tag handler can be pooled and reused
    */

    private void clearServiceState() {
        traineeId = 0;
        firstName= null;
        middleName = null;
        lastName = null;
        currentPosition = null;
        currentResearch = null;
        currentSupport = null;
        priorDegree = null;
        priorInstitution = null;
        priorDegreeYear = 0;
       newRecord = false;
        commitNeeded = false;
        parentEntities = new Vector<LokiTagLibTagSupport>();
    }

    
    /**
    * The getBytes method Gets an object and converts it to a serialized stream
    * of bytes
    *
    * @param obj
    * @return  byte[]
    */
    public static byte[] getBytes(Object obj) throws JspException {
        try{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.flush();
        oos.close();
        bos.close();
        return bos.toByteArray();
        } catch (IOException ioe) {
          throw new JspException(ioe.getMessage());  
        }
    }
    /**
     * The getObject method is used to obtain the byte represented object
     *
     * @param bytes
     * @return  Object
     */
    public static Object getObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        return ois.readObject();
    }
    

} //end of the class
