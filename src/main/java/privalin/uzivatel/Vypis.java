/*
 * A JPA entity mapped to table PRIVALIN holds one account statement. It records the statement's
 * date range, debit and credit totals, opening and closing balances, its account and the Transakce
 * records it owns. findAll and findByFiltr read statements newest first, and findByFiltr builds
 * its JPQL query from whichever filter fields are set. findVypisByDatumAndUcet and pridejPrivalin
 * pass PersistenceException on to their caller. uloz and smaz change one statement by id and
 * report errors through DB.chyba. Each method opens its own EntityManager from the user database's
 * factory and closes it when done.
 */
package privalin.uzivatel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import privalin.DB;
import privalin.Privalin;
import privalin.filtry.PrivalinFiltr;

/**
 * Třída persistentní entity perzistentní paměti
 * reprezentuje jeden výpis z účtu.
 */
@Entity
@Table(name = "PRIVALIN")
public class Vypis implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The database's identity column generates the key, which stays null until the statement is
     * inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "VYPIS_ID", nullable = false)
    private Integer vypisId;
    /**
     * The column is nullable, and uloz(int, Integer) is the only method here that changes it after
     * insert.
     */
    @Column(name = "PORADOVE_CISLO")
    private Integer poradoveCislo;
    @Basic(optional = false)
    @Column(name = "DATUM_ZACATEK", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date datumZacatek;
    @Basic(optional = false)
    @Column(name = "DATUM_KONEC", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date datumKonec;
    /**
     * Precision 15 with scale 2 allows at most 13 digits before the decimal point and 2 after it;
     * the other amount columns use the same limits.
     */
    @Basic(optional = false)
    @Column(name = "DEBET", nullable = false, precision = 15, scale = 2)
    private BigDecimal debet;
    @Basic(optional = false)
    @Column(name = "KREDIT", nullable = false, precision = 15, scale = 2)
    private BigDecimal kredit;
    @Basic(optional = false)
    @Column(name = "POCATECNI_ZUSTATEK", nullable = false, precision = 15, scale = 2)
    private BigDecimal pocatecniZustatek;
    @Basic(optional = false)
    @Column(name = "KONECNY_ZUSTATEK", nullable = false, precision = 15, scale = 2)
    private BigDecimal konecnyZustatek;
    /**
     * A statement must always have an account. pridejPrivalin relies on this when it adds each
     * statement to its account's list.
     */
    @JoinColumn(name = "UCET_ID", referencedColumnName = "UCET_ID", nullable = false)
    @ManyToOne(optional = false)
    private Ucet ucet;
    /**
     * CascadeType.ALL means that removing a statement also removes its Transakce rows, as smaz
     * does.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "vypis")
    private List<Transakce> transakceList;

    /**
     * Metoda získá seznam výpisů všech účtů
     * seřazených sestupně podle datumu konce
     * a datumu začátku. <br>
     * Pokud komunikace s databází selže, vrátí metoda null
     * a chyba se ohlásí pomocí DB.chyba.
     *
     * @return seznam výpisů
     */
    public static List<Vypis> findAll() {
        // This stays null when the query fails, and the error then goes to DB.chyba.
        List<Vypis> privalin = null;
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            Query query = em.createQuery("Select v from Vypis v order by "
                    + "v.datumKonec desc, v.datumZacatek desc");
            // The list is fully loaded before em is closed, so the returned statements are
            // detached.
            privalin = query.getResultList();
            em.close();
        } catch (PersistenceException ex) {
            DB.chyba("Nelze na\u010d\u00edst seznam v\u00fdpis\u016f z datab\u00e1ze!", ex,
                    Privalin.prihlasenyUzivatel.getLogin());
        }
        return privalin;
    }

    /**
     * Metoda získá seznam výpisů podle kritérií uložených ve filtru,
     * seřazených sestupně podle datumu konce
     * a datumu začátku. <br>
     * Pokud komunikace s databází selže, vrátí metoda null
     * a chyba se ohlásí pomocí DB.chyba.
     *
     * @param privalinFiltr filtr s kritérii
     * @return seznam výpisů
     */
    public static List<Vypis> findByFiltr(PrivalinFiltr privalinFiltr) {
        List<Vypis> privalin = null;
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            // privalinFiltr must not be null, because the field reads below would throw a
            // NullPointerException that is not caught.
            EntityManager em = emf.createEntityManager();
            String dotaz = "Select v from Vypis v";
            String podminky = "";
            // Each filter field that is set adds one condition, and all conditions are joined with
            // "and". For example, with ucet and debetOd set the query becomes "Select v from Vypis
            // v where v.ucet = :ucet and v.debet >= :debetOd and v.debet <= :debetDo order by
            // v.datumKonec desc, v.datumZacatek desc".
            if (privalinFiltr.ucet != null) {
                podminky = "v.ucet = :ucet";
            }
            if (privalinFiltr.banka != null) {
                // The separator is added only when a condition already exists, so the where clause
                // never begins with "and".
                if (podminky.length() > 0) {
                    podminky = podminky + " and ";
                }
                // The bank is reached through the statement's account, because Vypis has no bank
                // field of its own.
                podminky = podminky + "v.ucet.banka = :banka";
            }
            // Each range is added only when its lower bound is set, but the upper bound is then
            // always used too. A caller must therefore set both ends of a range.
            if (privalinFiltr.datumOd != null) {
                if (podminky.length() > 0) {
                    podminky = podminky + " and ";
                }
                // A statement matches only if its whole period falls within the range: it must
                // start on or after datumOd and end on or before datumDo.
                podminky = podminky + "v.datumZacatek >= :datumOd and v.datumKonec <= :datumDo";
            }
            if (privalinFiltr.debetOd != null) {
                if (podminky.length() > 0) {
                    podminky = podminky + " and ";
                }
                podminky = podminky + "v.debet >= :debetOd and v.debet <= :debetDo";
            }
            if (privalinFiltr.kreditOd != null) {
                if (podminky.length() > 0) {
                    podminky = podminky + " and ";
                }
                podminky = podminky + "v.kredit >= :kreditOd and v.kredit <= :kreditDo";
            }
            if (privalinFiltr.pocZustatekOd != null) {
                if (podminky.length() > 0) {
                    podminky = podminky + " and ";
                }
                podminky = podminky + "v.pocatecniZustatek >= :pocZustatekOd and v.pocatecniZustatek <= :pocZustatekDo";
            }
            if (privalinFiltr.konZustatekOd != null) {
                if (podminky.length() > 0) {
                    podminky = podminky + " and ";
                }
                podminky = podminky + "v.konecnyZustatek >= :konZustatekOd "
                        + "and v.konecnyZustatek <= :konZustatekDo";
            }
            // The sort order is the same as in findAll. Without conditions all statements are
            // selected.
            if (podminky.length() > 0) {
                dotaz = dotaz + " where " + podminky;
            }
            dotaz = dotaz + " order by "
                    + "v.datumKonec desc, v.datumZacatek desc";
            Query query = em.createQuery(dotaz);
            // Parameters are bound under exactly the same conditions that added their
            // placeholders. Binding a name that does not appear in the query string would throw
            // IllegalArgumentException.
            if (privalinFiltr.ucet != null) {
                query.setParameter("ucet", privalinFiltr.ucet);
            }
            if (privalinFiltr.banka != null) {
                query.setParameter("banka", privalinFiltr.banka);
            }
            if (privalinFiltr.datumOd != null) {
                query.setParameter("datumOd", privalinFiltr.datumOd);
                query.setParameter("datumDo", privalinFiltr.datumDo);
            }
            if (privalinFiltr.debetOd != null) {
                query.setParameter("debetOd", privalinFiltr.debetOd);
                query.setParameter("debetDo", privalinFiltr.debetDo);
            }
            if (privalinFiltr.kreditOd != null) {
                query.setParameter("kreditOd", privalinFiltr.kreditOd);
                query.setParameter("kreditDo", privalinFiltr.kreditDo);
            }
            if (privalinFiltr.pocZustatekOd != null) {
                query.setParameter("pocZustatekOd", privalinFiltr.pocZustatekOd);
                query.setParameter("pocZustatekDo", privalinFiltr.pocZustatekDo);
            }
            if (privalinFiltr.konZustatekOd != null) {
                query.setParameter("konZustatekOd", privalinFiltr.konZustatekOd);
                query.setParameter("konZustatekDo", privalinFiltr.konZustatekDo);
            }
            // As in findAll, the results are read before em closes and are returned detached.
            privalin = query.getResultList();
            em.close();
        } catch (PersistenceException ex) {
            DB.chyba("Nelze na\u010d\u00edst seznam v\u00fdpis\u016f z datab\u00e1ze!", ex,
                    Privalin.prihlasenyUzivatel.getLogin());
        }
        return privalin;
    }

    /**
     * Nalezení výpisů účtu daného výpisu, které leží celé
     * v jeho časovém intervalu (začátek větší nebo roven,
     * konec menší nebo roven). <br>
     * Pokud komunikace s databází selže, vyhodí metoda výjimku,
     * kterou ošetří volající metoda.
     *
     * @param vypis hledaný výpis
     * @return nalezené výpisy
     * @throws PersistenceException
     */
    public static List<Vypis> findVypisByDatumAndUcet(Vypis vypis) throws PersistenceException {
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        // No catch block here, so any PersistenceException reaches the caller; the finally block
        // still closes em.
        EntityManager em = emf.createEntityManager();
        try {
            // The bounds are inclusive, so a statement that is already stored matches its own
            // period. For example, a period from the 1st to the 31st matches stored statements
            // covering the 1st to the 31st or the 5th to the 20th, but not one covering the 25th
            // of the previous month to the 31st.
            Query query = em.createQuery("Select v from Vypis v where v.ucet = :ucet and "
                    + "v.datumZacatek >= :datumZacatek and v.datumKonec <= :datumKonec");
            query.setParameter("ucet", vypis.getUcet());
            query.setParameter("datumZacatek", vypis.getDatumZacatek());
            query.setParameter("datumKonec", vypis.getDatumKonec());
            // The result list is produced before the finally block closes em.
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * Metoda uloží nové výpisy do databáze a přidá je k jejich účtům. <br>
     * Pokud komunikace s databází selže, vyhodí metoda výjimku,
     * kterou ošetří volající metoda.
     *
     * @param privalin přidávané výpisy
     * @throws PersistenceException
     */
    public static void pridejPrivalin(List<Vypis> privalin) throws PersistenceException {
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        EntityManager em = emf.createEntityManager();
        try {
            // The whole batch runs in one transaction. If any statement fails, the finally block
            // rolls back all of them and no statement from the batch is saved.
            EntityTransaction t = em.getTransaction();
            try {
                t.begin();
                for (Vypis vypis : privalin) {
                    // Within one persistence context, merging the same account again returns the
                    // same managed instance. Several statements for one account therefore all land
                    // in one managed list.
                    Ucet ucet = em.merge(vypis.getUcet());
                    ucet.getPrivalinList().add(vypis);
                    // Each statement gets its identity id when the insert is flushed, which
                    // happens at commit at the latest.
                    em.persist(vypis);
                }
                t.commit();
            } finally {
                if (t.isActive()) {
                    t.rollback();
                }
            }

        } finally {
            em.close();
        }
    }

    /**
     * Metoda uloží nové pořadové číslo výpisu do databáze.
     *
     * @param vypisId  Id ukládaného výpisu
     * @param poradoveCislo nové pořadové číslo výpisu
     */
    public static void uloz(int vypisId, Integer poradoveCislo) {
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            try {
                EntityTransaction t = em.getTransaction();
                try {
                    t.begin();
                    // find returns a managed statement, so the changed number is written at commit
                    // without calling merge.
                    Vypis vypis = em.find(Vypis.class, vypisId);
                    vypis.setPoradoveCislo(poradoveCislo);
                    t.commit();
                } finally {
                    if (t.isActive()) {
                        t.rollback();
                    }
                }
            } finally {
                em.close();
            }
        } catch (PersistenceException ex) {
            DB.chyba("Nelze ulo\u017eit zm\u011bny v\u00fdpisu do datab\u00e1ze!", ex,
                    Privalin.prihlasenyUzivatel.getLogin());
        }
    }

    /**
     * Metoda smaže výpis z databáze včetně všech jeho položek.
     *
     * @param vypisId Id smazaného výpisu
     */
    public static void smaz(int vypisId) {
        EntityManagerFactory emf = Privalin.uzivatelDB.getEntityManagerFactory();
        try {
            EntityManager em = emf.createEntityManager();
            try {
                EntityTransaction t = em.getTransaction();
                try {
                    t.begin();
                    // The statement is loaded by id because remove needs a managed entity, and the
                    // cascade then deletes its transactions.
                    Vypis vypis = em.find(Vypis.class, vypisId);
                    em.remove(vypis);
                    t.commit();
                } finally {
                    if (t.isActive()) {
                        t.rollback();
                    }
                }
            } finally {
                em.close();
            }
        } catch (PersistenceException ex) {
            DB.chyba("Nelze smazat v\u00fdpis z datab\u00e1ze!", ex, Privalin.prihlasenyUzivatel.getLogin());
        }
    }

    public Integer getVypisId() {
        return vypisId;
    }

    public void setVypisId(Integer vypisId) {
        this.vypisId = vypisId;
    }

    public Integer getPoradoveCislo() {
        return poradoveCislo;
    }

    public void setPoradoveCislo(Integer poradoveCislo) {
        this.poradoveCislo = poradoveCislo;
    }

    public Date getDatumZacatek() {
        return datumZacatek;
    }

    public void setDatumZacatek(Date datumZacatek) {
        this.datumZacatek = datumZacatek;
    }

    public Date getDatumKonec() {
        return datumKonec;
    }

    public void setDatumKonec(Date datumKonec) {
        this.datumKonec = datumKonec;
    }

    public BigDecimal getDebet() {
        return debet;
    }

    public void setDebet(BigDecimal debet) {
        this.debet = debet;
    }

    public BigDecimal getKredit() {
        return kredit;
    }

    public void setKredit(BigDecimal kredit) {
        this.kredit = kredit;
    }

    public BigDecimal getPocatecniZustatek() {
        return pocatecniZustatek;
    }

    public void setPocatecniZustatek(BigDecimal pocatecniZustatek) {
        this.pocatecniZustatek = pocatecniZustatek;
    }

    public BigDecimal getKonecnyZustatek() {
        return konecnyZustatek;
    }

    public void setKonecnyZustatek(BigDecimal konecnyZustatek) {
        this.konecnyZustatek = konecnyZustatek;
    }

    public Ucet getUcet() {
        return ucet;
    }

    public void setUcet(Ucet ucet) {
        this.ucet = ucet;
    }

    public List<Transakce> getTransakceList() {
        return transakceList;
    }

    public void setTransakceList(List<Transakce> transakceList) {
        this.transakceList = transakceList;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash depends only on the id, so every unsaved statement hashes to 0.
        hash += (vypisId != null ? vypisId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Vypis)) {
            return false;
        }
        Vypis other = (Vypis) object;
        // Statements are equal exactly when their ids are equal, and two unsaved statements with
        // null ids compare as equal.
        if ((this.vypisId == null && other.vypisId != null) || (this.vypisId != null && !this.vypisId.equals(other.vypisId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Vypis[vypisId=" + vypisId + "]";
    }
}
