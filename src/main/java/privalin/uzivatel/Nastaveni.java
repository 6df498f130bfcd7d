/*
 * JPA entity for one row of user program settings: a look-and-feel number, a one-character
 * separator, import and export paths, and a flag string for transaction columns. The static find
 * loads the single row through the user database's EntityManagerFactory. If the row's flag string
 * is null, find fills it with a default and saves it at once through uloz. Both find and uloz
 * report a PersistenceException through DB.chyba with the logged-in user's login, and neither
 * rethrows it.
 */
package privalin.uzivatel;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Table;

import privalin.DB;
import privalin.Privalin;

/**
 * Třída entity JPA pro nastavení programu.
 */
@Entity
@Table(name = "NASTAVENI")
public class Nastaveni implements Serializable {

    private static final long serialVersionUID=1L;
    
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "NASTAVENI_ID", nullable = false)
    private Integer nastaveniId;
    @Basic(optional = false)
    @Column(name = "LAF", nullable = false)
    private Integer laf;    
    @Basic(optional = false)
    @Column(name = "ODDELOVAC", nullable=false, length = 1)
    private String oddelovac;
    @Column(name = "IMPORT_CESTA", length = 255)
    private String importCesta;
    @Column(name = "EXPORT_CESTA", length = 255)
    private String exportCesta;
    @Column(name = "TRANSAKCE_SLOUPCE", length = 30)
    private String transakceSloupce;

    public Nastaveni() {
    }

    /**
     * The id stays null, so the IDENTITY strategy assigns it when the row is first inserted; both
     * paths stay null.
     */
    public Nastaveni(Integer laf, String oddelovac, String transakceSloupce) {
        this.laf = laf;
        this.oddelovac = oddelovac;
        this.transakceSloupce = transakceSloupce;
    }

    /** Vrací uživatelské nastavení programu z databáze
     * 
     * @return objekt volby 
     */
    public static Nastaveni find() {
    	Nastaveni nastaveni = null;
    	EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    	try {
    		EntityManager em = emf.createEntityManager();
    		// The query expects exactly one row. With no rows, getSingleResult throws
    		// NoResultException, and find returns null. With several rows, it throws
    		// NonUniqueResultException, a PersistenceException, so the outer catch reports it and
    		// find returns null.
    		Query query = em.createQuery("Select n from Nastaveni n");
    		try {
    			nastaveni = (Nastaveni) query.getSingleResult();
    			// při přidání nového pole do výpisu transakcí
    			if(nastaveni.getTransakceSloupce() == null) {
    				// This fills a stored row that lacks the column with all '1' flags and writes
    				// it back at once. uloz opens its own EntityManager for this.
    				nastaveni.setTransakceSloupce("1111111111111111111111");
    				uloz(nastaveni);
    			}
    		} catch (NoResultException e) {
    			nastaveni = null;
    		}
			em.close();
    	} catch (PersistenceException e) {
    		DB.chyba("Nelze načíst uživatelské nastavení programu z databáze!",e,
    		         Privalin.prihlasenyUzivatel.getLogin());    			
    	}
    	return nastaveni;
    }
    
    /** ukládá  nastavení programu do databáze 
     * 
     * @param nastaveni objekt pro uložení
     */
    public static void uloz(Nastaveni nastaveni) {
		EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
    	try {
    		EntityManager em = emf.createEntityManager();
    		try {
    			EntityTransaction t = em.getTransaction();
    			try {
    				t.begin();
    				// merge copies the state onto a managed instance and leaves the argument
    				// detached, so the caller's object does not receive a newly generated id.
    				em.merge(nastaveni);
    				t.commit();
    			} finally {
    				// The transaction is still active only if begin, merge or commit threw. The
    				// rollback runs, and the exception then reaches the outer catch.
    				if (t.isActive()) {
    					t.rollback();
    				}
    			}
    		} finally {
    			em.close();
    		}
    	} catch (PersistenceException e) {
    		DB.chyba("Nelze uložit uživatelské nastavení programu do databáze!",e,
                     Privalin.prihlasenyUzivatel.getLogin());
    	}
    }    
    
    public Integer getNastaveniId() {
        return nastaveniId;
    }

    public void setNastaveniId(Integer nastaveniId) {
        this.nastaveniId = nastaveniId;
    }

    public Integer getLaf() {
        return laf;
    }

    public void setLaf(Integer laf) {
        this.laf = laf;
    }

    public String getExportCesta() {
        return exportCesta;
    }
    
    public void setExportCesta(String exportCesta) {
        this.exportCesta = exportCesta;
    }

    public String getImportCesta() {
        return importCesta;
    }
    
    public void setImportCesta(String importCesta) {
        this.importCesta = importCesta;
    }

    public String getOddelovac() {
        return oddelovac;
    }

    public void setOddelovac(String oddelovac) {
        this.oddelovac = oddelovac;
    }

    public String getTransakceSloupce() {
        // A 21-character value is widened to 22 by inserting '1' at index 2, so "ab" followed by
        // 19 characters becomes "ab1" followed by the same 19. The field itself is changed, so the
        // next save stores the longer value.
        if(transakceSloupce != null && transakceSloupce.length() == 21) {
            transakceSloupce = transakceSloupce.substring(0,2)+"1"+
                    transakceSloupce.substring(2);
        }
        return transakceSloupce;
    }

    public void setTransakceSloupce(String transakceSloupce) {
        this.transakceSloupce = transakceSloupce;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash depends only on the id, and an unsaved instance hashes to 0.
        hash += (nastaveniId != null ? nastaveniId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Nastaveni)) {
            return false;
        }
        Nastaveni other = (Nastaveni) object;
        // Equality compares only ids, so any two Nastaveni instances with a null id are equal.
        if ((this.nastaveniId == null && other.nastaveniId != null) || 
        		(this.nastaveniId != null && !this.nastaveniId.equals(other.nastaveniId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The import and export paths are left out of this text.
        return "Nastaveni[nastaveniId=" + nastaveniId + ",laf=" + laf+",oddelovac=" + 
                oddelovac+",transakce_sloupce=" + transakceSloupce + "]";
    }
    
}
