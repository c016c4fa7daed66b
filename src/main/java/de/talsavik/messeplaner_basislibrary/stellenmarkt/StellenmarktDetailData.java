package de.talsavik.messeplaner_basislibrary.stellenmarkt;

/**
 * Stellenmarktdetaildaten.
 */
class StellenmarktDetailData {

    private final String jobName;
    private final String jobUrl;
    private final String jobPubDate;
    private final String jobDescription;

    public StellenmarktDetailData(final String jobName, final String jobUrl, final String jobPubDate, final String jobDescription) {
        this.jobName = jobName;
        this.jobUrl = jobUrl;
        this.jobPubDate = jobPubDate;
        this.jobDescription = jobDescription;
    }

    /**
       * Gibt die Jobbeschreibung zurueck.
       *
       * @return Jobbeschreibung.
       */
    public String getJobDescription() {
        return jobDescription;
    }

    /**
       * Gibt den Jobnamen zurueck.
       *
       * @return Jobname.
       */
    public String getJobName() {
        return jobName;
    }

    /**
       * Gibt das PublishDate des Jobs zurueck.
       *
       * @return das PublishDate des Jobs.
       */
    public String getJobPubDate() {
        return jobPubDate;
    }



    /**
       * Gibt die Job-URL zurueck.
       *
       * @return Job-URL.
       */
    public String getJobUrl() {
        return jobUrl;
    }


}
