create schema loki;

create sequence loki.seqnum;

-- loki tables, alphabetical

create table loki.admin (
    hawkid text
);

create table loki.affiliation (
    pi integer,
    prop_id integer,
    id integer,
    biosketch_id integer
);

create table loki.appointment (
    id integer,
    dept_id integer,
    prime boolean,
    administrator boolean
);

create table loki.author_cache09 (
    id integer,
    pubdate date,
    pmid integer
);

create table loki.authors (
    id integer,
    lastname text,
    forename text
);

create table loki.bio_education (
    id integer,
    biosketch_id integer,
    sequence_number integer,
    degree text,
    date_started integer,
    date_awarded integer,
    institution text,
    field_of_study text
);

create table loki.bio_honor (
    id integer,
    biosketch_id integer,
    sequence_number integer,
    start_year integer,
    end_year integer,
    description text
);

create table loki.bio_position (
    id integer,
    biosketch_id integer,
    sequence_number integer,
    start_year integer,
    end_year integer,
    title text,
    institution text,
    department text
);

create table loki.bio_publication (
    id integer,
    biosketch_id integer,
    sequence_number integer,
    citation text
);

create table loki.biosketch (
    id integer,
    biosketch_id integer,
    description text,
    position text,
    date_created timestamp,
    date_modified timestamp
);

create table loki.delegate (
    dept_id integer,
    delegate_id integer,
    first_name text,
    middle_name text,
    last_name text
);

create table loki.delegation (
    id integer,
    dept_id integer,
    delegate_id integer
);

create table loki.department (
    dept_id integer,
    name text,
    college text
);

create table loki.education (
    id integer,
    sequence_number integer,
    degree text,
    date_started integer,
    date_awarded integer,
    institution text,
    field_of_study text
);

create table loki.grant (
    award_number text,
    start_date date,
    end_date date,
    title text,
    abstr text,
    agency text,
    pi_name text,
    pending boolean,
    current boolean
);

create table loki.guest_password (
    hawk_id text,
    password text
);

create table loki.honor (
    id integer,
    sequence_number integer,
    start_year integer,
    end_year integer,
    description text
);

create table loki.investigator (
    id integer,
    first_name text,
    middle_name text,
    last_name text,
    era_commons_name text,
    title text,
    position text,
    phone_number text,
    email_address text,
    hawk_id text
);

create table loki.invitation (
    pi integer,
    prop_id integer,
    id integer
);

create table loki.keyword (
    id integer,
    keyword text
);

create table loki.mentor (
    id integer,
    trainee_id integer,
    start_date integer,
    end_date integer,
    degree text,
    project_title text,
    support_source text
);

create table loki.mesh (
    id integer,
    term text
);

create table loki.mesh_frequency (
    id integer,
    term text,
    count integer
);

create table loki.mesh_lexicon (
    term text,
    count integer,
    sum integer
);

create table loki.photo (
    id integer,
    photo bytea,
    photo_name text
);

create table loki.position (
    id integer,
    sequence_number integer,
    start_year integer,
    end_year integer,
    title text,
    institution text,
    department text
);

create table loki.proposal (
    pi integer,
    prop_id integer,
    title text,
    description text
);

create table loki.publication (
    id integer,
    sequence_number integer,
    citation text
);

create table loki.research (
    id integer,
    first_name text,
    last_name text,
    description text
);

create table loki.role (
    id integer,
    award_number text,
    description text,
    percentage_effort integer,
    goals text
);

create table loki.support (
    id integer,
    award_number text,
    biosketch_id integer,
    sequence_number integer,
    mode text
);

create table loki.thumbnail (
    id integer,
    size integer,
    photo bytea,
    photo_name text
);

create table loki.trainee (
    trainee_id integer,
    first_name text,
    middle_name text,
    last_name text,
    current_position text,
    current_research text,
    current_support text,
    prior_degree text,
    prior_institution text,
    prior_degree_year integer
);

create table loki.training_support (
    id integer,
    trainee_id integer,
    award_number text
);

-- medline09 tables read by authors/AuthorPatternGeneration

create schema medline09;

create table medline09.author (
    pmid integer,
    last_name text,
    fore_name text
);

create table medline09.journal (
    pmid integer,
    pub_year text,
    pub_month text,
    pub_day text
);

create table medline09.mesh_heading (
    pmid integer,
    descriptor_name text
);
