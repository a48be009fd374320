/*
 * Holds the immutable state of a recipient create-or-edit form, including field text, the chosen
 * province and municipality with their loaded lists, loading and saving flags, per-field errors
 * and a limit dialog flag. isValidToSubmit derives submit readiness from six required fields and
 * the two busy flags.
 */
package com.example.ui.screens.destinatarios

import com.example.data.dto.MunicipioDto
import com.example.data.dto.ProvinciaDto

/**
 * All properties are vals, so updates go through copy(). An empty provinciaId or municipioId means
 * nothing is chosen. isValidToSubmit ignores the coordinate strings and every error field, so
 * telefono "abc" with telefonoError set still counts as valid.
 */
data class DestinatarioFormUiState(
    val isEditing: Boolean = false,
    val destinatarioId: Long? = null,
    val isLoadingDetail: Boolean = false,
    val isSaving: Boolean = false,
    
    // Form fields
    val nombre: String = "",
    val apellidos: String = "",
    val direccion: String = "",
    val provinciaId: String = "",
    val provinciaNombre: String = "",
    val municipioId: String = "",
    val municipioNombre: String = "",
    val codigoPostal: String = "",
    val telefono: String = "",
    val esPrincipal: Boolean = false,
    val latitudStr: String = "",
    val longitudStr: String = "",
    val showCoordinates: Boolean = false,

    // Loading/Lists
    val provincias: List<ProvinciaDto> = emptyList(),
    val municipios: List<MunicipioDto> = emptyList(),
    val isLoadingProvincias: Boolean = false,
    val isLoadingMunicipios: Boolean = false,

    // Errores de campo
    val nombreError: String? = null,
    val apellidosError: String? = null,
    val direccionError: String? = null,
    val provinciaError: String? = null,
    val municipioError: String? = null,
    val telefonoError: String? = null,
    val coordenadasError: String? = null,
    
    val generalErrorMessage: String? = null,
    val showLimitReachedDialog: Boolean = false
) {
    // Es el formulario válido para enviar?
    val isValidToSubmit: Boolean
        get() = nombre.isNotBlank() &&
                apellidos.isNotBlank() &&
                direccion.isNotBlank() &&
                provinciaId.isNotBlank() &&
                municipioId.isNotBlank() &&
                telefono.isNotBlank() &&
                !isSaving &&
                !isLoadingDetail
}
