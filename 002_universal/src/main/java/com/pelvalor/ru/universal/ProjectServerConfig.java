package com.pelvalor.ru.universal;

/** The project's own servers. */
final class ProjectServerConfig {
    /** The only host update manifests and APKs are fetched from (https://updates.example). */
    static final String OFFICIAL_HOST = "updates.example";

    private ProjectServerConfig() {}
}
