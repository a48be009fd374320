package com.example.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DTO Categoria prodotto.
 *
 * Supporta sia il formato FLAT sia il formato TREE (nidificato).
 *
 * Formato FLAT: tutti i campi piatti, nessun campo `children`.
 * Formato TREE: i nodi figli sono in `children`, e `has_children` indica se ci sono sub-categorie.
 *
 * @property id ID univoco della categoria.
 * @property name Nome visualizzato della categoria.
 * @property slug Slug URL-safe della categoria.
 * @property count Numero di prodotti direttamente in questa categoria.
 * @property parent ID categoria padre (0 = radice).
 * @property level Profondità nella gerarchia (0 = top-level).
 * @property path Percorso gerarchico della categoria (nullable).
 * @property pathIds Lista ID gerarchici della categoria.
 * @property image URL immagine categoria (nullable).
 * @property hasChildren true se questa categoria ha sub-categorie.
 * @property countWithChildren Conteggio prodotti incluse le sub-categorie (nodi tree).
 * @property children Sub-categorie (solo formato TREE, lista vuota in FLAT).
 * @property description Descrizione della categoria (opzionale).
 * @property banner Immagine banner della categoria (opzionale).
 * @property ancestors Lista degli antenati della categoria.
 */
@JsonClass(generateAdapter = true)
data class CategoryDto(
    @Json(name = "id") val id: Long,
    @Json(name = "name") val name: String,
    @Json(name = "slug") val slug: String,
    @Json(name = "count") val count: Int = 0,
    @Json(name = "parent") val parent: Long = 0L,
    @Json(name = "level") val level: Int = 0,
    @Json(name = "path") val path: String? = null,
    @Json(name = "path_ids") val pathIds: List<Long> = emptyList(),
    @Json(name = "image") val image: String? = null,
    @Json(name = "has_children") val hasChildren: Boolean = false,
    @Json(name = "count_with_children") val countWithChildren: Int? = null,
    @Json(name = "children") val children: List<CategoryDto> = emptyList(),
    @Json(name = "description") val description: String? = null,
    @Json(name = "banner") val banner: String? = null,
    @Json(name = "ancestors") val ancestors: List<CategoryAncestorDto> = emptyList()
) {
    /** Conteggio prodotti preferendo `count_with_children` se disponibile. */
    val displayCount: Int get() = countWithChildren ?: count

    /** true se è una categoria radice (nessun padre). */
    val isRoot: Boolean get() = parent == 0L

    /** true se è una categoria foglia (nessun figlio). */
    val isLeaf: Boolean get() = !hasChildren
}
